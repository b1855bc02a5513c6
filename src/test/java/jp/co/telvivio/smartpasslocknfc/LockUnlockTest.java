/*
 * Runs lock and unlock flows on an app that is already set up, under Robolectric with an added
 * wallpaper shadow. setUpApp marks setup as ended, registers tag "0102", links the first other
 * launcher, enables alias 1 and makes it the preferred home. lock() restarts the register service,
 * sends screen-off and builds the lock screen from the activity that broadcast starts. touch()
 * rebuilds the NFC foreground-dispatch intent with a tag id and hands it to that screen.
 * runServices plays the system's part for services, keeping one controller per class in the
 * services map. assertUnlocked checks that the screen finished and the lock preferences were
 * reset.
 */
package jp.co.telvivio.smartpasslocknfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.telvivio.smartpasslocknfc.nfctag.PurchaseInfo;
import jp.co.telvivio.smartpasslocknfc.service.WatchActivityService;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;
import jp.co.telvivio.smartpasslocknfc.utility.NFCLockNativeUtility;
import jp.co.telvivio.smartpasslocknfc.utility.RegisteredTagStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Lock and unlock on a set-up app: setup ended, a tag "0102" registered, a launcher linked, this app the home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockUnlockTest.Wallpaper.class)
public class LockUnlockTest {
    /**
     * This app's first launcher alias, which setUpApp makes the preferred home.
     */
    private static final ComponentName ALIAS = new ComponentName("jp.co.telvivio.smartpasslocknfc",
            "jp.co.telvivio.smartpasslocknfc.LauncherActivityAlias");

    private Application app;
    /**
     * Live service controllers keyed by class name; only runServices fills and empties this map,
     * so each service has one instance at a time.
     */
    private final Map<String, ServiceController<?>> services = new HashMap<>();

    @Before
    public void setUpApp() {
        app = Device.setUp();
        LauncherPrefs.saveBoolean(LauncherUtils.KEY_END_INITSETTING, true);
        RegisteredTagStore.addRegisteredTag(new PurchaseInfo("Key", "0102"));
        // Links the first other launcher; Device installs only the stock one, so that is the
        // launcher later asserts expect.
        LauncherUtils.saveLauncherLink(app, ((ResolveInfo) LauncherUtils.getOtherLaunchers(app).get(0)).activityInfo);
        LauncherUtils.enableLauncherAlias(app, 1);
        chooseHome(ALIAS);
    }

    // jobs

    @Test
    public void screenOffShowsLockScreenWithClockAndDate() throws Exception {
        LockScreenActivity lock = lock().get();
        assertTrue(LauncherPrefs.getBoolean("KEY_NFCLOCKING", false));
        assertTrue(((TextView) lock.findViewById(R.id.textViewClock)).getText().length() > 0);
        assertTrue(((TextView) lock.findViewById(R.id.textViewDate)).getText().length() > 0);
        // The wallpaper view must show the Wallpaper shadow's drawable, compared by its color.
        assertEquals(Wallpaper.COLOR, ((ColorDrawable) ((ImageView) lock.findViewById(R.id.imageViewWallPaper)).getDrawable()).getColor());
    }

    @Test
    public void registeredTagUnlocksAndOpensLinkedLauncher() throws Exception {
        ActivityController<LockScreenActivity> lock = lock();
        // A null NDEF message means a plain TAG_DISCOVERED intent carrying id bytes 01 02.
        touch(lock, "0102", null);
        assertUnlocked(lock);
        assertEquals(Device.STOCK_LAUNCHER, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void passcodeOkAndDoneUnlockOnlyOnStoredPasscode() throws Exception {
        LauncherPrefs.saveBoolean("KEY_ENABLED_PASSCODE", true);
        // Stored in the form encryptToHex produces, which the lock screen must read back to
        // compare with the typed code.
        LauncherPrefs.saveString("KEY_PASSCODE", NFCLockNativeUtility.encryptToHex("2580"));
        // Two passes, first with the OK button and then with the keyboard's Done action; in each,
        // a wrong code must keep the screen open and the right one must unlock it.
        for (boolean done : new boolean[] {false, true}) {
            ActivityController<LockScreenActivity> lock = lock();
            EditText edit = lock.get().findViewById(R.id.editTextPasscode);
            for (String code : new String[] {"1111", "2580"}) {
                // Checked before every entry, so after "1111" the screen must still be open.
                assertFalse(lock.get().isFinishing());
                edit.setText(code);
                if (done) {
                    edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
                } else {
                    lock.get().findViewById(R.id.buttonPasscodeOk).performClick();
                }
            }
            assertUnlocked(lock);
        }
    }

    @Test
    public void watchModePatternButtonSavesFrontCameraPhotoToGallery() throws Exception {
        LauncherPrefs.saveBoolean("KEY_ENABLED_TEMPORARY_WATCH", true);
        // The back camera is at index 0 and the front camera at 1, so an opened id of 1 shows the
        // front camera was chosen.
        ShadowCamera.addCameraInfo(0, camera(Camera.CameraInfo.CAMERA_FACING_BACK));
        ShadowCamera.addCameraInfo(1, camera(Camera.CameraInfo.CAMERA_FACING_FRONT));
        lock().get().findViewById(R.id.imageButtonPattern).performClick();

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The photo is written into a subfolder of the public DCIM directory, and exactly one
        // non-empty .jpg is expected there.
        File[] photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "SmartPassLockNFC").listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg") && photos[0].length() > 0);
        // The first content insert registers that file's path with the media store, which is what
        // makes it visible to the gallery.
        ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(photos[0].getPath(), insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void ndefContentOfUnlockingTagOpensAfterLockScreenCloses() throws Exception {
        LauncherPrefs.saveBoolean("KEY_ENABLED_LAUNCH_NDEF", true);
        // This URI travels in an NDEF record on the unlocking tag.
        Uri uri = Uri.parse("https://example.com/door");
        ActivityController<LockScreenActivity> lock = lock();
        touch(lock, "0102", new NdefMessage(NdefRecord.createUri(uri)));
        // Cleared after the unlock, so only activities started when the lock screen is destroyed
        // remain to be read.
        shadowOf(app).clearNextStartedActivities();
        lock.destroy();
        Intent ndef = shadowOf(app).getNextStartedActivity();
        assertEquals(NfcAdapter.ACTION_NDEF_DISCOVERED, ndef.getAction());
        assertEquals(uri, ndef.getData());
    }

    @Test
    public void inCallViewFollowsCallStateAndInCallScreenClosesOnUnlock() throws Exception {
        ActivityController<LockScreenActivity> lock = lock();
        View inCall = lock.get().findViewById(R.id.viewGroupInCalling);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The in-call view must be visible straight after the state change, with no looper idle in
        // between.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(View.VISIBLE, inCall.getVisibility());

        // The watch service sends the lock screen behind the phone, then another app comes on top.
        watchTicksOnKitKat(new RunningTaskInfo[] {task(1, LockScreenActivity.class.getName()), task(2, "com.android.phone.InCallScreen")},
                new RunningTaskInfo[] {task(7, "com.example.mail.Inbox"), task(2, "com.android.phone.InCallScreen")});
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InCallingActivity.class.getName(), started.getComponent().getClassName());
        InCallingActivity call = Robolectric.buildActivity(InCallingActivity.class, started).setup().get();
        // callingView is read directly as a field of the activity.
        assertEquals(View.VISIBLE, call.callingView.getVisibility());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // An idle call state hides the in-call view with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, inCall.getVisibility());

        touch(lock, "0102", null);
        // Unlocking also finishes the in-call activity, even though it was built separately.
        assertTrue(call.isFinishing());
    }

    @Test
    public void watchServiceKeepsLockScreenInFrontWhileLockedAndStopsOnUnlock() throws Exception {
        ActivityController<LockScreenActivity> lock = lock();
        ShadowService watch = shadowOf((Service) services.get(WatchActivityService.class.getName()).get());
        // While locked, the watch service runs in the foreground under notification id 5.
        assertEquals(5, watch.getLastForegroundNotificationId());

        // This app's process is reported as cached, so to the watch service the lock screen is not
        // in front.
        ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(behind));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // During a call the phone's screen stays on top.
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Fires the watch service's next alarm; while the call is off-hook, nothing may be
        // started.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        runServices();
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        runServices();
        // Once the call has ended, the next tick brings the lock screen back.
        assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        touch(lock, "0102", null);
        // Unlocking ends both the foreground state and the service itself.
        assertTrue(watch.isForegroundStopped() && watch.isStoppedBySelf());
    }

    @Test
    public void registerServiceRecordsNfcStateAndTurnsLockOffWhenNoLongerHome() throws Exception {
        // Started without a screen-off, the register service records the current NFC state, which
        // Device.setUp left on.
        LauncherUtils.restartRegisterService(app);
        runServices();
        assertTrue(LauncherPrefs.getBoolean("KEY_LAST_NFCENABLED", false));
        // An adapter-state broadcast updates the recorded state.
        nfcTurned(NfcAdapter.STATE_OFF);
        assertFalse(LauncherPrefs.getBoolean("KEY_LAST_NFCENABLED", true));

        // Another app now holds HOME, so a screen-off turns the lock off and starts no lock
        // screen.
        chooseHome(Device.STOCK_LAUNCHER);
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        runServices();
        assertFalse(LauncherPrefs.getBoolean(LauncherUtils.KEY_ENABLED_NFCLOCK, true));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void crashResetsLockFlags() throws Exception {
        lock();
        // The uncaught exception reaches the default uncaught-exception handler, which the test
        // expects to reset the lock flags; join waits for it to finish.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        crashing.start();
        crashing.join();
        assertFalse(LauncherPrefs.getBoolean("KEY_NFCLOCKING", true));
        assertEquals(-1, LauncherPrefs.getInt("KEY_NFCENABLE_WHEN_LOCKED", 0));
    }

    // rules the jobs rest on

    @Test
    public void onlyAnEnabledRegisteredTagUnlocksWhateverItsIndex() throws Exception {
        // An inactive tag at index 1 and an active one at index 2, after "0102" at index 0, so
        // unlocking cannot depend on the position in the store.
        PurchaseInfo off = new PurchaseInfo("Off", "0a0a");
        off.setActive(false);
        RegisteredTagStore.addRegisteredTag(off);
        RegisteredTagStore.addRegisteredTag(new PurchaseInfo("Spare", "0b0b"));
        ActivityController<LockScreenActivity> lock = lock();
        touch(lock, "0a0a", null);
        // "0c0c" is not registered at all, so it must not unlock either.
        touch(lock, "0c0c", null);
        assertFalse(lock.get().isFinishing());
        assertTrue(LauncherPrefs.getBoolean("KEY_NFCLOCKING", false));
        touch(lock, "0b0b", null);
        assertUnlocked(lock);
    }

    @Test
    public void homeLocksAtBootAndOpensLinkedLauncherWhenUnlocked() throws Exception {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // A HOME intent with no screen-off, as when the device boots into this app as home; the
        // lock is taken on create.
        ActivityController<LockScreenActivity> boot = Robolectric.buildActivity(LockScreenActivity.class, home).setup();
        assertTrue(LauncherPrefs.getBoolean("KEY_NFCLOCKING", false));
        assertNotNull(boot.get().findViewById(R.id.textViewClock));
        // Runs the services the boot lock screen started before the tag is touched.
        runServices();
        touch(boot, "0102", null);
        assertUnlocked(boot);

        shadowOf(app).clearNextStartedActivities();
        // Once unlocked, HOME finishes at once and forwards to the linked launcher.
        LockScreenActivity unlocked = Robolectric.buildActivity(LockScreenActivity.class, home).setup().get();
        assertTrue(unlocked.isFinishing());
        assertEquals(Device.STOCK_LAUNCHER, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void nfcOffSinceLockUnlocksButNfcTurnedOffWhileLockedKeepsLock() throws Exception {
        // Locking while NFC is already off ends the lock at once and shows the toast, since no tag
        // could be read.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        ActivityController<LockScreenActivity> lock = lock();
        assertUnlocked(lock);
        assertEquals(app.getString(R.string.lockscreen_message_finish_disabled_nfcadapter), ShadowToast.getTextOfLatestToast());

        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // The broadcast lets the app record that NFC is on again before the next lock.
        nfcTurned(NfcAdapter.STATE_ON);
        lock = lock();
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        // Turning NFC off after locking keeps the screen open, sets the changed flag and shows a
        // different toast.
        nfcTurned(NfcAdapter.STATE_OFF);
        assertFalse(lock.get().isFinishing());
        assertTrue(LauncherPrefs.getBoolean("KEY_CHANGED_NFCENABLE_LOCKING", false));
        assertEquals(app.getString(R.string.lockscreen_message_disabled_nfcadapter), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = TaskMoves.class)
    public void unlockReturnsToAppInFrontElseLinksOnlyLauncherElseOffersChooser() throws Exception {
        ActivityController<LockScreenActivity> lock = lock();
        // The user opens the mail app while locked; the watch service notes it and locks again.
        watchTicksOnKitKat(new RunningTaskInfo[] {task(7, "com.example.mail.Inbox")});
        // Task 7, noted by the watch service, is moved to the front and no launcher is started.
        touch(lock, "0102", null);
        assertEquals(7, TaskMoves.moved);
        assertNull(shadowOf(app).getNextStartedActivity());

        // With no link saved and only the stock launcher as another home, unlock starts it and
        // saves it as the link.
        LauncherPrefs.saveString(LauncherUtils.KEY_LINK_LAUNCHER_PACKAGE, null);
        touch(lock = lock(), "0102", null);
        assertEquals(Device.STOCK_LAUNCHER, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(Device.STOCK_LAUNCHER.getPackageName(), LauncherPrefs.getString(LauncherUtils.KEY_LINK_LAUNCHER_PACKAGE, null));

        LauncherPrefs.saveString(LauncherUtils.KEY_LINK_LAUNCHER_PACKAGE, null);
        // A second other home leaves no single choice, so unlock shows the launcher chooser dialog
        // and starts nothing.
        Device.installLauncher(new ComponentName("com.example.home", "com.example.home.Home"));
        touch(lock = lock(), "0102", null);
        assertUnlocked(lock);
        assertNotNull(lock.get().getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_SELECTLAUNCHER"));
    }

    @Test
    public void unlockedHomeKeepsOneLauncherChooserWhenResumedAgain() throws Exception {
        LauncherPrefs.saveString(LauncherUtils.KEY_LINK_LAUNCHER_PACKAGE, null);
        Device.installLauncher(new ComponentName("com.example.home", "com.example.home.Home"));
        touch(lock(), "0102", null);
        ActivityController<LockScreenActivity> home = Robolectric.buildActivity(LockScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        // Pausing and resuming must not add a second chooser dialog; dialogs are counted by their
        // tag.
        home.pause().resume();
        idle();
        assertEquals(1, home.get().getSupportFragmentManager().getFragments().stream()
                .filter(dialog -> "TAG_DIALOG_SELECTLAUNCHER".equals(dialog.getTag())).count());
    }

    /** Records the task that the app brings to the front (the framework's task service does nothing here). */
    @Implements(ActivityManager.class)
    public static class TaskMoves extends ShadowActivityManager {
        /**
         * Static so the test can read it after the unlock; holds the last task id passed to
         * moveTaskToFront.
         */
        static int moved;

        @Implementation
        protected void moveTaskToFront(int taskId, int flags) {
            moved = taskId;
        }
    }

    /** The phone's wallpaper (Robolectric's own WallpaperManager shadow names an API 36 class that SDK 35 lacks). */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * The color the lock screen's wallpaper view is expected to show.
         */
        static final int COLOR = 0xFF336699;

        @Implementation
        protected Drawable getDrawable() {
            return new ColorDrawable(COLOR);
        }
    }

    // helpers

    /** The user picks this home screen with "Always" in the system's home chooser. */
    private void chooseHome(ComponentName home) {
        PackageManager pm = app.getPackageManager();
        // With the chooser forced, HOME follows only the preferred activity set below.
        shadowOf(pm).setShouldShowActivityChooser(true);
        // Clears this package's earlier preferred entries, so switching to the stock launcher
        // drops this app's HOME preference.
        pm.clearPackagePreferredActivities(app.getPackageName());
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, null, home);
    }

    /** The screen goes off with the register service running: the lock screen it opens, resumed. */
    private ActivityController<LockScreenActivity> lock() throws Exception {
        // Restarts the register service and runs it before the broadcast, so a live service
        // receives the screen-off.
        LauncherUtils.restartRegisterService(app);
        runServices();
        // Cleared so the next started activity is the one the screen-off caused.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // Builds the lock screen from the exact intent that was started, keeping its extras, then
        // runs any services it started.
        ActivityController<LockScreenActivity> lock = Robolectric.buildActivity(LockScreenActivity.class, started).setup();
        runServices();
        return lock;
    }

    /** The system hands a touched tag to the activity that holds the foreground dispatch. */
    private void touch(ActivityController<LockScreenActivity> lock, String id, NdefMessage ndef) {
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
        // Tag intents go only to the activity holding the foreground dispatch; this fails if the
        // lock screen did not enable it.
        assertSame(lock.get(), nfc.getEnabledActivity());
        // Starts from the intent saved in the dispatch PendingIntent so the target matches, then
        // sets the action: NDEF_DISCOVERED when a message is given, otherwise TAG_DISCOVERED.
        Intent tag = new Intent(shadowOf(nfc.getIntent()).getSavedIntent())
                .setAction(ndef == null ? NfcAdapter.ACTION_TAG_DISCOVERED : NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_ID, new BigInteger(id, 16).toByteArray());
        if (ndef != null) {
            tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {ndef});
        }
        shadowOf(app).clearNextStartedActivities();
        // Delivered straight to onNewIntent with no pause around it; the idle then runs whatever
        // the handler posted.
        lock.newIntent(tag);
        idle();
    }

    private void nfcTurned(int state) {
        app.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED).putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, state));
        idle();
    }

    private static void assertUnlocked(ActivityController<LockScreenActivity> lock) {
        // Idles first so a finish posted by the unlock has already happened.
        idle();
        assertTrue(lock.get().isFinishing());
        assertFalse(LauncherPrefs.getBoolean("KEY_NFCLOCKING", true));
        // The defaults are the opposite of the expected values, so each key must actually have
        // been written: -1 and two false flags.
        assertEquals(-1, LauncherPrefs.getInt("KEY_NFCENABLE_WHEN_LOCKED", 0));
        assertFalse(LauncherPrefs.getBoolean("KEY_CHANGED_NFCENABLE_LOCKING", true));
    }

    /** Runs what the app started or stopped as the system would: one instance per running service. */
    private void runServices() throws Exception {
        // Stops are handled before starts, so a restart destroys the old instance and then creates
        // a new one.
        idle();
        // Drains every recorded stop; a stop for a service never created here is ignored.
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<?> running = services.remove(stopped.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
        // Handles one start, then recurses, so services started or stopped by that start are
        // handled too until none remain; an instance that is already running is reused, and each
        // start gets startCommand with flags 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            String name = started.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create());
            }
            services.get(name).startCommand(0, 1);
            runServices();
        }
    }

    /** Alarm ticks of the watch service on a phone with Android 4.4, which reads the task list: one list a tick. */
    private void watchTicksOnKitKat(RunningTaskInfo[]... taskLists) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to KITKAT so the service takes its task-list path; it is restored in
        // finally because the field is static and later code reads it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            for (RunningTaskInfo[] tasks : taskLists) {
                // Each list becomes the running-task list for exactly one fired alarm.
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(tasks));
                alarms.fireAlarm(alarms.peekNextScheduledAlarm());
                runServices();
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** A task showing this activity; its package is the class name's. */
    private static RunningTaskInfo task(int id, String activity) {
        RunningTaskInfo task = new RunningTaskInfo();
        task.id = id;
        // The package is everything before the last dot, so "com.android.phone.InCallScreen" gives
        // "com.android.phone".
        task.topActivity = new ComponentName(activity.substring(0, activity.lastIndexOf('.')), activity);
        return task;
    }

    private static Camera.CameraInfo camera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        return info;
    }

    /**
     * Runs all due main-looper work, so the handlers for broadcasts and intents have run before
     * the next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
