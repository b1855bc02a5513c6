/*
 * Drives the settings screen the way a user does: each test presets LauncherPrefs, opens the
 * screen through SettingsDriver with some registered tags, then flips switches, taps rows and
 * presses dialog buttons, and checks the stored prefs, the preference summaries and the dialogs
 * that appear. The prefs are written before open so they are already in place when the screen is
 * built. Tests that need the passcode add-on call storeOwns first, and the store's state is reset
 * after every test so a grant in one test does not reach the next.
 */
package jp.co.telvivio.smartpasslocknfc;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static jp.co.telvivio.smartpasslocknfc.InitSettingsTest.chooseAppAsHome;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.dialog;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.flip;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.idle;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.open;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.pref;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.press;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.row;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.tap;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.preference.TwoStatePreference;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.android.vending.billing.StoreBillingService;

import java.security.KeyPairGenerator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.telvivio.smartpasslocknfc.dialog.PasswordDialogFragment;
import jp.co.telvivio.smartpasslocknfc.service.WatchActivityService;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.NFCLockNativeUtility;

/** The settings screen of a set-up app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * SKU granted by storeOwns so that the passcode switch can get past its add-on check.
     */
    private static final String PASSCODE_ADDON = "jp.co.telvivio.smartpasslocknfc.passcode";

    /**
     * Runs after each test and resets StoreBillingService, whose state the storeOwns grants
     * change.
     */
    @After
    public void emptyStore() {
        StoreBillingService.reset();
    }

    /**
     * Two registered tags, A and B, give a count of 2, and the stored passcode shows as asterisks
     * instead of 1234.
     */
    @Test
    public void summariesShowTagCountTagLimitLinkedLauncherAndMaskedPasscode() {
        Device.installLauncher(new ComponentName("com.example.home", "com.example.home.Home"));
        LauncherPrefs.saveInt("KEY_MAX_NFCTAG_COUNT", 3);
        LauncherPrefs.saveString("KEY_LINK_LAUNCHER_NAME", "Example Home");
        LauncherPrefs.saveBoolean("KEY_ENABLED_PASSCODE", true);
        // Stored in the same hex-encrypted form that the passcode test later finds saved by the
        // dialog.
        LauncherPrefs.saveString("KEY_PASSCODE", NFCLockNativeUtility.encryptToHex("1234"));
        SettingsActivity activity = open("A", "B").get();
        assertEquals("Registered tags: 2", pref(activity, "tagKey").getSummary());
        assertEquals("Tags you can register: 3", pref(activity, "addonKey").getSummary());
        assertEquals("Linked launcher: Example Home", pref(activity, "launcherKey").getSummary());
        assertEquals("**********", pref(activity, "KEY_ENABLED_PASSCODE").getSummary());
    }

    /**
     * Turning the lock off acts at once, but turning it on only asks for the app to become the
     * default home and leaves the switch unchecked until that choice is made.
     */
    @Test
    public void lockSwitchOffStopsWatchingAndOnMakesTheAppHomeFirst() {
        ActivityController<SettingsActivity> screen = open("A");
        SettingsActivity activity = screen.get();
        // Started with flags 0 and start id 1, so a running instance exists whose stopSelf the
        // flip can trigger.
        WatchActivityService watch = Robolectric.buildService(WatchActivityService.class).create().startCommand(0, 1).get();
        flip(activity, "KEY_ENABLED_NFCLOCK");
        assertTrue(shadowOf(watch).isStoppedBySelf());
        // Read with a default of true, so the check passes only if false was actually written.
        assertFalse(LauncherPrefs.getBoolean("KEY_ENABLED_NFCLOCK", true));
        assertFalse(pref(activity, "KEY_ENABLED_TEMPORARY_WATCH").isEnabled());

        flip(activity, "KEY_ENABLED_NFCLOCK");
        assertFalse(((TwoStatePreference) pref(activity, "KEY_ENABLED_NFCLOCK")).isChecked());
        press(dialog(activity, "TAG_DIALOG_REQUIRE_DEFAULT_HOME"), BUTTON_POSITIVE);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        chooseAppAsHome(RuntimeEnvironment.getApplication());
        // The screen is paused and stopped after the home choice, as when the home chooser covers
        // it, and the lock is checked as on only after that.
        screen.pause().stop();
        assertTrue(LauncherPrefs.getBoolean("KEY_ENABLED_NFCLOCK", false));
        assertTrue(((TwoStatePreference) pref(activity, "KEY_ENABLED_NFCLOCK")).isChecked());
        // Back on the settings screen, which no longer waits for the home choice.
        screen.start();
    }

    /**
     * Each read uses a default of false, so a key the flip never wrote fails the check.
     */
    @Test
    public void watchAndNdefSwitchesStoreTheirSettings() {
        SettingsActivity activity = open("A").get();
        flip(activity, "KEY_ENABLED_TEMPORARY_WATCH");
        flip(activity, "KEY_ENABLED_LAUNCH_NDEF");
        assertTrue(LauncherPrefs.getBoolean("KEY_ENABLED_TEMPORARY_WATCH", false));
        assertTrue(LauncherPrefs.getBoolean("KEY_ENABLED_LAUNCH_NDEF", false));
    }

    /**
     * Owning the add-on is not enough by itself: the first flip only shows a caution dialog, and
     * the switch turns on only after a passcode is entered.
     */
    @Test
    public void passcodeNeedsTheAddonThenStoresTheEncryptedPasscode() throws Exception {
        storeOwns(PASSCODE_ADDON);
        SettingsActivity activity = open("A").get();
        flip(activity, "KEY_ENABLED_PASSCODE");
        assertFalse(((TwoStatePreference) pref(activity, "KEY_ENABLED_PASSCODE")).isChecked());
        press(dialog(activity, "TAG_DIALOG_CAUTION_PASSWORD_ADDON"), BUTTON_POSITIVE);

        AlertDialog passcode = dialog(activity, PasswordDialogFragment.TAG);
        ((EditText) passcode.findViewById(R.id.editTextPassword)).setText("1234");
        press(passcode, BUTTON_POSITIVE);
        // The stored value is the hex encryption of the typed text, not the text itself.
        assertEquals(NFCLockNativeUtility.encryptToHex("1234"), LauncherPrefs.getString("KEY_PASSCODE", null));
        assertTrue(((TwoStatePreference) pref(activity, "KEY_ENABLED_PASSCODE")).isChecked());

        // Turning the switch off removes the stored passcode and the masked summary together.
        flip(activity, "KEY_ENABLED_PASSCODE");
        assertNull(LauncherPrefs.getString("KEY_PASSCODE", null));
        assertNull(pref(activity, "KEY_ENABLED_PASSCODE").getSummary());
    }

    /**
     * The positive button stays disabled while the field is empty, and the keyboard's Done action
     * cannot get round that.
     */
    @Test
    public void passcodeDialogTakesNoEmptyPasscode() throws Exception {
        storeOwns(PASSCODE_ADDON);
        ActivityController<SettingsActivity> screen = open("A");
        SettingsActivity activity = screen.get();
        flip(activity, "KEY_ENABLED_PASSCODE");
        press(dialog(activity, "TAG_DIALOG_CAUTION_PASSWORD_ADDON"), BUTTON_POSITIVE);
        AlertDialog passcode = dialog(activity, PasswordDialogFragment.TAG);
        EditText field = (EditText) passcode.findViewById(R.id.editTextPassword);
        assertFalse(passcode.getButton(BUTTON_POSITIVE).isEnabled());
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // The dialog stays open and nothing is stored, because the field is still empty.
        assertTrue(passcode.isShowing());
        assertNull(LauncherPrefs.getString("KEY_PASSCODE", null));
        field.setText("9");
        assertTrue(passcode.getButton(BUTTON_POSITIVE).isEnabled());

        // Turned sideways: the dialog comes back with the typed passcode.
        screen.recreate();
        // Runs the main-looper work left by recreate before the new activity's dialog is looked
        // up.
        idle();
        // screen.get() now returns the recreated activity, so an enabled button here means the
        // typed 9 came back with the dialog.
        assertTrue(dialog(screen.get(), PasswordDialogFragment.TAG).getButton(BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void launcherChooserListsTheOtherLaunchersAndSavesTheTappedOne() {
        // A launcher whose label is styled text, as a label resource may be.
        SpannableString label = new SpannableString("Example Home");
        // Bold covers characters 0 to 7, "Example", so the summary must show the label as plain
        // text.
        label.setSpan(new StyleSpan(Typeface.BOLD), 0, 7, 0);
        ResolveInfo home = new ResolveInfo();
        home.nonLocalizedLabel = label;
        home.activityInfo = new ActivityInfo();
        home.activityInfo.applicationInfo = new ApplicationInfo();
        // A chained assignment gives the activity and its application the same package name.
        home.activityInfo.packageName = home.activityInfo.applicationInfo.packageName = "com.example.home";
        home.activityInfo.name = "com.example.home.Home";
        home.activityInfo.nonLocalizedLabel = label;
        // Returned only for a MAIN intent with the HOME category, the query used to find home
        // apps.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        SettingsActivity activity = open("A").get();
        tap(activity, "launcherKey");
        // The dialog's custom area holds the launcher list as its first child.
        ListView launchers = (ListView) ((ViewGroup) dialog(activity, "TAG_DIALOG_SELECTLAUNCHER")
                .findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals(2, launchers.getAdapter().getCount());
        // Position and id are both 1, the second row.
        launchers.performItemClick(launchers.getAdapter().getView(1, null, launchers), 1, 1);
        idle();
        assertEquals("com.example.home", LauncherPrefs.getString("KEY_LINK_LAUNCHER_PACKAGE", null));
        assertEquals("Linked launcher: Example Home", pref(activity, "launcherKey").getSummary());
    }

    /**
     * Row keys are paired with help string resource names; each help dialog's positive button is
     * pressed before the next row, so the latest dialog is always the new one.
     */
    @Test
    public void eachHelpButtonOpensItsHelp() {
        SettingsActivity activity = open("A").get();
        String[][] helps = {{"KEY_ENABLED_TEMPORARY_WATCH", "help_watchmode"}, {"KEY_ENABLED_PASSCODE", "help_password"},
                {"launcherKey", "help_selecthome"}, {"KEY_ENABLED_LAUNCH_NDEF", "help_launchndef"}};
        for (String[] help : helps) {
            row(activity, help[0]).findViewById(R.id.imageButtonHelp).performClick();
            idle();
            AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
            // The resource name is resolved to an id at run time; a missing name gives 0, and
            // getString then throws.
            int text = activity.getResources().getIdentifier(help[1], "string", activity.getPackageName());
            // The row key is the assertion message, so a failure names the row.
            assertTrue(help[0], texts(shown.getWindow().getDecorView()).contains(activity.getString(text)));
            press(shown, BUTTON_POSITIVE);
        }
    }

    /** The store holds this item, bought earlier: purchase data signed with this test's own key. */
    private static void storeOwns(String sku) throws Exception {
        // A fresh RSA key pair is made on each call and passed with the SKU to grant, and the
        // store that Device builds is installed after the grant.
        AddonPurchaseTest.grant(sku, KeyPairGenerator.getInstance("RSA").generateKeyPair());
        Device.installStore(Device.standInStore());
    }
}
