/*
 * Drives the two alert dialog activities under Robolectric and checks what their buttons do to the
 * lock flag, the launcher alias preference and the register service. Each test starts from
 * Device.setUp with the home chooser forced. Dialogs are opened through InitSettingsTest.open, so
 * a dialog that finishes in onCreate goes no further. Every click is followed by idling the main
 * looper, so posted work has landed before the asserts. The first test chains the whole flow:
 * screen off while another app is home, the caution notification, the reenable dialog, the default
 * home dialog, and the user choosing this app.
 */
package jp.co.telvivio.smartpasslocknfc;

import static jp.co.telvivio.smartpasslocknfc.InitSettingsTest.aliasState;
import static jp.co.telvivio.smartpasslocknfc.InitSettingsTest.chooseAppAsHome;
import static jp.co.telvivio.smartpasslocknfc.InitSettingsTest.follow;
import static jp.co.telvivio.smartpasslocknfc.InitSettingsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import jp.co.telvivio.smartpasslocknfc.service.BroadcastRegisterService;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The two alert dialogs: make this app the default home, and turn the lock back on. */
@RunWith(RobolectricTestRunner.class)
public class DefaultHomeDialogsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = Device.setUp();
        // With the chooser forced, a HOME intent resolves to the chooser until a preferred
        // activity is added, as on a phone with no default home set.
        shadowOf(app.getPackageManager()).setShouldShowActivityChooser(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Clicks the view with the given id, then runs all pending main-looper work, so handlers and
     * activity starts posted by the click are done before the caller asserts.
     */
    private static void press(Activity dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<AlertDefaultHomeDialogActivity> defaultHomeDialog() {
        return open(AlertDefaultHomeDialogActivity.class, new Intent(app, AlertDefaultHomeDialogActivity.class));
    }

    @Test
    public void cautionNotificationLeadsToLockOnAsHome() {
        // The lock starts enabled, so the screen-off path below has something to turn off.
        prefs.edit().putBoolean("KEY_ENABLED_NFCLOCK", true).commit();
        // The register service sees the screen go off while another app is home.
        Robolectric.buildService(BroadcastRegisterService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The default here is true, so reading false proves the service wrote false rather than
        // the key being absent.
        assertFalse(prefs.getBoolean("KEY_ENABLED_NFCLOCK", true));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Unwraps the PendingIntent of the notification with id 4 into the Intent it would start,
        // which is what tapping the notification delivers.
        Intent tapped = shadowOf(shadowOf(nm).getNotification(4).contentIntent).getSavedIntent();

        Activity reenable = open(AlertReenableLockServiceDialogActivity.class, tapped).get();
        press(reenable, R.id.ok);
        assertTrue(reenable.isFinishing());
        ActivityController<AlertDefaultHomeDialogActivity> c = follow(reenable, AlertDefaultHomeDialogActivity.class);
        // Cleared so the only started service read at the end is the one caused by choosing home.
        shadowOf(app).clearStartedServices();
        press(c.get(), R.id.ok);
        // OK sends the user to the HOME chooser instead of changing the lock right away.
        assertTrue(shadowOf(c.get()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        chooseAppAsHome(app);
        // Leaving the chooser is mimicked by pausing and stopping the dialog; only after that is
        // the lock expected on and the register service started.
        c.pause().stop();
        assertTrue(prefs.getBoolean("KEY_ENABLED_NFCLOCK", false));
        assertEquals(BroadcastRegisterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void okSwitchesToTheOtherAlias() {
        // Each pair is the stored alias id and the id expected after OK: 0 goes to 1, 1 goes to 2,
        // and 2 goes back to 1, so OK alternates between the two aliases.
        int[][] steps = {{0, 1}, {1, 2}, {2, 1}};
        for (int[] step : steps) {
            prefs.edit().putInt("KEY_REGISTERED_LAUNCHER_ALIASID", step[0]).commit();
            // A fresh dialog on each pass reads the id just stored.
            press(defaultHomeDialog().get(), R.id.ok);
            assertEquals(step[1], prefs.getInt("KEY_REGISTERED_LAUNCHER_ALIASID", -1));
            // Only the alias matching the new id may report enabled; the other must not.
            assertEquals(step[1] == 1, aliasState(app, ".LauncherActivityAlias") == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
            assertEquals(step[1] == 2, aliasState(app, ".LauncherActivityAlias2") == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        }
    }

    @Test
    public void lockStaysOffUnlessTheAppBecomesHome() {
        Activity dialog = defaultHomeDialog().get();
        press(dialog, R.id.cancel);
        assertTrue(dialog.isFinishing());
        // Cancel writes no alias id, so the read falls back to the default 0.
        assertEquals(0, prefs.getInt("KEY_REGISTERED_LAUNCHER_ALIASID", 0));

        // OK, but the user leaves the chooser without picking this app.
        ActivityController<AlertDefaultHomeDialogActivity> c = defaultHomeDialog();
        press(c.get(), R.id.ok);
        c.pause().stop();
        assertTrue(c.get().isFinishing());
        // Uses contains rather than getBoolean because the key must not be written at all, not
        // even as false.
        assertFalse(prefs.contains("KEY_ENABLED_NFCLOCK"));
    }

    @Test
    public void reenableTurnsTheLockOnWhenHomeAndCancelCloses() {
        Activity dialog = open(AlertReenableLockServiceDialogActivity.class, new Intent(app, AlertReenableLockServiceDialogActivity.class)).get();
        press(dialog, R.id.cancel);
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(dialog).getNextStartedActivity());

        // Alias 1 is enabled first so that chooseAppAsHome finds this app among the HOME
        // activities.
        LauncherUtils.enableLauncherAlias(app, 1);
        chooseAppAsHome(app);
        dialog = open(AlertReenableLockServiceDialogActivity.class, new Intent(app, AlertReenableLockServiceDialogActivity.class)).get();
        press(dialog, R.id.ok);
        assertTrue(dialog.isFinishing());
        // Once the app is already home, OK turns the lock on in place and starts no chooser.
        assertNull(shadowOf(dialog).getNextStartedActivity());
        assertTrue(prefs.getBoolean("KEY_ENABLED_NFCLOCK", false));
        // Turning the lock on stops the register service, which shows up as a recorded stop.
        assertEquals(BroadcastRegisterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
