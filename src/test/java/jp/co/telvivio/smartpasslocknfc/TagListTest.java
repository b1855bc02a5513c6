/*
 * Runs the tag list of SettingsActivity under Robolectric and checks adding, re-registering,
 * renaming, deleting, selecting and disabling tags. Each test calls openTags, which opens the
 * settings screen with the named tags stored, taps the "tagKey" entry and returns the activity. It
 * then drives rows, menus and dialogs through the SettingsDriver helpers. Rows show the newest tag
 * first, so store index 0, the first name given, is the bottom row. A tag read runs in a
 * separately built EditNFCTagActivity, whose result is handed back with receiveResult.
 */
package jp.co.telvivio.smartpasslocknfc;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.dialog;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.idle;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.open;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.page;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.press;
import static jp.co.telvivio.smartpasslocknfc.SettingsDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.telvivio.smartpasslocknfc.dialog.InputTextDialogFragment;
import jp.co.telvivio.smartpasslocknfc.dialog.ListDialogFragment;
import jp.co.telvivio.smartpasslocknfc.dialog.MessageDialog;
import jp.co.telvivio.smartpasslocknfc.nfctag.PurchaseInfo;
import jp.co.telvivio.smartpasslocknfc.settings.SettingsFragment;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.RegisteredTagStore;

/** The tag list, opened from the settings screen's "tags". */
@RunWith(RobolectricTestRunner.class)
public class TagListTest {

    @Test
    public void addReadsTheTagTwiceThenTakesItsName() {
        // A limit of 3 leaves room for a third tag beside A and B; without it, the single tag of
        // the next test is already at the limit.
        LauncherPrefs.saveInt("KEY_MAX_NFCTAG_COUNT", 3);
        SettingsActivity activity = openTags("A", "B");
        // The tags were given as A then B, and B, the newer one, is on top.
        assertEquals("B A", names(activity));
        assertTrue(((CompoundButton) list(activity).getChildAt(0).findViewById(R.id.switchEnabled)).isChecked());
        shadowOf(activity).clickMenuItem(R.id.action_add);
        // peek leaves the started intent in place; the same intent is passed to receiveResult
        // below, so the result is matched to this request.
        Intent started = shadowOf(activity).peekNextStartedActivity();
        ActivityController<EditNFCTagActivity> edit = Robolectric.buildActivity(EditNFCTagActivity.class, started).setup();
        // Reading 04 and then 05 shows the wrong-tag guide, so registering needs the same id twice
        // in a row.
        read(edit, 0x04);
        read(edit, 0x05);
        assertEquals(edit.get().getString(R.string.fragment_init_registtag_wrong_text),
                ((TextView) edit.get().findViewById(R.id.textViewGuide)).getText().toString());
        read(edit, 0x04);
        read(edit, 0x04);
        // Two matching reads of 04 open the name dialog.
        AlertDialog name = dialog(edit.get(), "TAG_DIALOG_NAME");
        EditText field = (EditText) name.findViewById(R.id.editText);
        // The default name counts the new tag: two tags exist, so the new one is "Tag 3".
        assertEquals("Tag 3", field.getText().toString());
        field.setText("  ");
        // A name of only spaces is refused and the dialog stays open.
        press(name, BUTTON_POSITIVE);
        assertTrue(name.isShowing());
        field.setText("Car");
        press(name, BUTTON_POSITIVE);

        // This replays the editor's result into the settings activity as if the editor had
        // finished; idle then lets the list refresh.
        shadowOf(activity).receiveResult(started, shadowOf(edit.get()).getResultCode(), shadowOf(edit.get()).getResultIntent());
        idle();
        assertEquals("Car B A", names(activity));
        // The new tag is stored after A (0) and B (1), and its payload is the id byte 0x04 as two
        // hex digits.
        assertEquals("04", RegisteredTagStore.getRegisteredTag(2).getPayload());
    }

    @Test
    public void atTheTagLimitAddOffersTheAddon() {
        SettingsActivity activity = openTags("A");
        shadowOf(activity).clickMenuItem(R.id.action_add);
        idle();
        // At the limit, no editor is started; a message comes up instead, and accepting it leads
        // to the add-on offer.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        press(dialog(activity, MessageDialog.TAG), BUTTON_POSITIVE);
        assertTrue(dialog(activity, "TAG_DIALOG_CAUTION_TAGCOUNT_ADDON").isShowing());
    }

    @Test
    public void rowMenuReregistersRenamesAndDeletesTheTagOfThatRow() {
        SettingsActivity activity = openTags("A", "B", "C");
        // Row 0 holds C, the newest tag, and menu item 1 renames it, so the field starts as "C".
        chooseInRowMenu(activity, 0, 1);
        EditText field = (EditText) dialog(activity, InputTextDialogFragment.TAG).findViewById(R.id.editText);
        assertEquals("C", field.getText().toString());
        field.setText("Car");
        press(dialog(activity, InputTextDialogFragment.TAG), BUTTON_POSITIVE);
        assertEquals("Car B A", names(activity));

        // Row 2 is A, the oldest tag, and menu item 0 re-registers it with a new read.
        chooseInRowMenu(activity, 2, 0);
        Intent started = shadowOf(activity).peekNextStartedActivity();
        ActivityController<EditNFCTagActivity> edit = Robolectric.buildActivity(EditNFCTagActivity.class, started).setup();
        read(edit, 0x77);
        read(edit, 0x77);
        shadowOf(activity).receiveResult(started, shadowOf(edit.get()).getResultCode(), shadowOf(edit.get()).getResultIntent());
        idle();
        PurchaseInfo oldest = RegisteredTagStore.getRegisteredTag(0);
        // Re-registering keeps store index 0 and its name "A", and replaces only the payload with
        // "77".
        assertEquals("A 77", oldest.getSku() + " " + oldest.getPayload());

        // Row 1 now holds B, and menu item 2 deletes it once the message is confirmed.
        chooseInRowMenu(activity, 1, 2);
        press(dialog(activity, MessageDialog.TAG), BUTTON_POSITIVE);
        assertEquals("Car A", names(activity));
    }

    @Test
    public void longPressSelectsTagsThenDeletesTheCheckedOnesAfterConfirming() {
        SettingsActivity activity = openTags("A", "B", "C", "D");
        ListView list = list(activity);
        // Rows read D C B A; a long press on row 1 (C) starts selection mode with that row
        // checked.
        longPress(list, 1);
        CompoundButton box = (CompoundButton) list.getChildAt(1).findViewById(R.id.checkBox);
        assertTrue(box.isShown() && box.isChecked());
        // In selection mode, a click on row 3 (A) checks it as well.
        list.performItemClick(list.getChildAt(3), 3, 3);
        activity.findViewById(R.id.action_context_bar).findViewById(R.id.action_delete).performClick();
        idle();
        press(dialog(activity, MessageDialog.TAG), BUTTON_POSITIVE);
        assertEquals("D B", names(activity));
        // A visible switch after the delete shows that selection mode has ended.
        assertTrue(list.getChildAt(0).findViewById(R.id.switchEnabled).isShown());
    }

    @Test
    public void switchDisablesTheTagAndUpReturnsToSettings() {
        SettingsActivity activity = openTags("A", "B");
        // Row 1 is A, store index 0, so only that tag becomes inactive.
        list(activity).getChildAt(1).findViewById(R.id.switchEnabled).performClick();
        assertFalse(RegisteredTagStore.getRegisteredTag(0).isActive());
        assertTrue(RegisteredTagStore.getRegisteredTag(1).isActive());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertTrue(page(activity) instanceof SettingsFragment);
    }

    private static SettingsActivity openTags(String... tags) {
        SettingsActivity activity = open(tags).get();
        tap(activity, "tagKey");
        return activity;
    }

    private static ListView list(SettingsActivity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    /** The names in the list's rows, top first. */
    private static String names(SettingsActivity activity) {
        ListView list = list(activity);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // With a null convertView, getView builds a fresh row for each adapter position, so
            // rows that are not laid out are counted too.
            View row = list.getAdapter().getView(i, null, list);
            names.append(i == 0 ? "" : " ").append(((TextView) row.findViewById(R.id.textViewTagName)).getText());
        }
        return names.toString();
    }

    private static void chooseInRowMenu(SettingsActivity activity, int row, int item) {
        ListView list = list(activity);
        // Clicking a row opens its action menu as a ListDialogFragment; the idle lets that dialog
        // show before it is looked up.
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
        ListView menu = dialog(activity, ListDialogFragment.TAG).getListView();
        // The menu item is picked by position; the idle that follows lets the chosen action run.
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        idle();
    }

    /** Holds a tag with this one-byte id to the phone. */
    private static void read(ActivityController<EditNFCTagActivity> edit, int id) {
        // newIntent hands the read to the running editor; the intent carries only the action and
        // the id bytes.
        edit.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, new byte[] {(byte) id}));
        idle();
    }

    /** Touches the row and holds it past the long-press time. */
    private static void longPress(ListView list, int row) {
        View child = list.getChildAt(row);
        float x = child.getWidth() / 2f;
        // The x coordinate is relative to the row, but y is relative to the list, so the row's top
        // is added.
        float y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the main looper's clock on by a second passes the long-press timeout, so the
        // pending long press fires before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
