package jp.co.telvivio.smartpasslocknfc;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.co.telvivio.smartpasslocknfc.nfctag.PurchaseInfo;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.RegisteredTagStore;

/** Opens the settings screen of a set-up app and taps through it as a user does. */
final class SettingsDriver {
    private SettingsDriver() {
    }

    /** A phone where the first-run setup is done and the given tags are registered, oldest first. */
    static ActivityController<SettingsActivity> open(String... tags) {
        Device.setUp();
        LauncherPrefs.saveBoolean("KEY_END_INITSETTING", true);
        for (String tag : tags) {
            RegisteredTagStore.addRegisteredTag(new PurchaseInfo(tag, "ID" + tag));
        }
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        return screen;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.viewGroupFragment);
    }

    private static ListView list(FragmentActivity activity) {
        return (ListView) page(activity).getView().findViewById(android.R.id.list);
    }

    private static int indexOf(ListView list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                return i;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    static Preference pref(FragmentActivity activity, String key) {
        ListView list = list(activity);
        return (Preference) list.getAdapter().getItem(indexOf(list, key));
    }

    /** The row of the preference with this key on the page shown, as its list binds it. */
    static View row(FragmentActivity activity, String key) {
        ListView list = list(activity);
        return list.getAdapter().getView(indexOf(list, key), null, list);
    }

    /** Taps the row of the preference with this key. */
    static void tap(FragmentActivity activity, String key) {
        ListView list = list(activity);
        int i = indexOf(list, key);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    /** Flips the switch in the row of the preference with this key. */
    static void flip(FragmentActivity activity, String key) {
        row(activity, key).findViewById(R.id.switchButton).performClick();
        idle();
    }

    /** The dialog shown under this fragment tag, or null. */
    static AlertDialog dialog(FragmentActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /** All the texts that a view shows, one a line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }
}
