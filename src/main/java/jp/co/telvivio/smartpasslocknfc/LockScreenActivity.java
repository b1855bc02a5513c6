/*
 * Runs a full-screen lock screen while the KEY_NFCLOCKING preference is true, and unlocks on a
 * registered, enabled NFC tag or on the right passcode. When that preference is false it acts as a
 * home screen instead and hands off to a saved launcher or a launcher chooser. Foreground NFC
 * dispatch is turned on in onResume after isResumed is set, and off in onPause and onDestroy;
 * scanned tags come back through onNewIntent. The tag path, checkPassword and checkNfcAdapterState
 * all unlock through unlockAndClose, which clears the lock preferences, brings back the earlier
 * app or a launcher, and finishes. Receivers are registered in onCreate and removed in onDestroy,
 * and posted runnables on the shared handler are cancelled on pause and destroy.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.telvivio.smartpasslocknfc.customui.CustomSlidingUpPanelLayout;
import jp.co.telvivio.smartpasslocknfc.dialog.BaseDialogFragment;
import jp.co.telvivio.smartpasslocknfc.dialog.LauncherChooserDialog;
import jp.co.telvivio.smartpasslocknfc.dialog.ResultListener;
import jp.co.telvivio.smartpasslocknfc.settings.SettingsFragment;
import jp.co.telvivio.smartpasslocknfc.service.BroadcastRegisterService;
import jp.co.telvivio.smartpasslocknfc.service.WatchActivityService;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;
import jp.co.telvivio.smartpasslocknfc.utility.NFCLockNativeUtility;
import jp.co.telvivio.smartpasslocknfc.utility.NfcUtils;
import jp.co.telvivio.smartpasslocknfc.utility.RegisteredTagStore;

/**
 * Lint warnings for wake locks and newer APIs are suppressed because API-dependent calls are
 * guarded by SDK_INT checks. As a ResultListener it receives the launcher chooser's selection in
 * onDialogResult.
 */
@SuppressLint({"Wakelock", "NewApi"})
public class LockScreenActivity extends android.support.v7.app.AppCompatActivity implements ResultListener {

    // Set in onCreate only after the redirect checks pass. onDestroy fetches its own instance
    // instead of using this field, so cleanup still works when onCreate returned early.
    private LocalBroadcastManager localBroadcastManager;
    // Built lazily on the first onResume and then reused for each default-home broadcast.
    private Intent homeIntent;

    private TextView clockView;
    private TextView dateView;
    private ImageView lockRingView;
    private ImageButton patternButton;
    private ViewGroup previewContainer;
    ViewGroup inCallingView;
    Button closeButton;
    View slideHeaderRight;
    CustomSlidingUpPanelLayout slidingLayout;
    EditText passcodeEdit;
    private Button okButton;

    // Bound to the main looper, so every posted task runs on the UI thread. All postDelayed and
    // removeCallbacks calls go through this one instance, so a removal cancels what was posted
    // earlier.
    final Handler handler = new Handler(Looper.getMainLooper());
    // True only between onResume and onPause. enableNfcForeground refuses to start dispatch
    // otherwise, because foreground dispatch is only allowed while the activity is resumed.
    boolean isResumed = false;
    NfcAdapter nfcAdapter;
    private final Runnable enableNfcTask = new LockScreenRunnable(this);
    // Posted 500 ms after an NFC dispatch attempt finds no adapter; see postRetryNfc.
    private final Runnable retryNfcTask = new NfcDispatchRunnable(this);
    final Runnable pendingCancelTask = new ClearKeepScreenOnRunnable(this);
    // Posted by postForegroundTask and when the window gains focus while locked. It is removed on
    // focus loss, on pause and on destroy.
    private final Runnable foregroundDispatchTask = new LockCheckRunnable(this);

    // broadcast receivers
    final BroadcastReceiver screenStateReceiver = new ScreenOffReceiver(this);
    // While locked, onCreate registers these receivers. The screen-off/user-present receiver and
    // the adapter-state receiver are registered with the platform, and the others with
    // LocalBroadcastManager. bootReceiver is registered in either state, but only while the boot
    // receiver isn't registered. onDestroy unregisters all of them.
    final BroadcastReceiver screenOnReceiver = new ScreenOnReceiver(this);
    final BroadcastReceiver nfcActionReceiver = new AdapterStateReceiver(this);
    final BroadcastReceiver bootReceiver = new BootReceiver(this);
    private final BroadcastReceiver moveToBackReceiver = new MoveToBackReceiver(this);
    // Unlike the others, this receiver is registered in each locked onResume and unregistered in
    // each onPause, so the clock only ticks while visible.
    private final BroadcastReceiver timeTickReceiver = new LockScreenTimeTickReceiver(this);

    // toast message
    private Toast toast;

    // phone call state
    private final PhoneStateListener phoneStateListener = new LockScreenCallStateListener(this);
    // Obtained only on the locked path of onCreate, which is why onDestroy checks it for null
    // before detaching the call-state listener.
    private TelephonyManager telephonyManager;

    // Set just before takePicture hands the callback to the camera. It is reset when that call
    // throws, on each locked resume, and through resetTakingPicture.
    boolean takingPicture;
    Camera.PictureCallback pictureCallback = new PhotoSavingCallback(this);
    private CameraPreview cameraPreview;
    // Opened on a locked resume in watch mode and released and nulled in onPause, so the front
    // camera is never held while the activity is paused.
    Camera camera;

    PowerManager powerManager;

    // NDEF intent to launch after unlocking
    private Intent pendingIntent;
    // Filled together with pendingIntent when a matching tag carries NDEF data and NDEF launching
    // is enabled. Both are consumed in onDestroy, after the unlock has finished the activity.
    private NdefMessage pendingNdefMessage;

    // Unlocks only when the passcode field exists, that is after the locked onResume has bound the
    // views. The typed text is run through NFCLockNativeUtility.encryptToHex and compared as text
    // with the stored KEY_PASSCODE value; a mismatch does nothing, with no message and no clearing
    // of the field.
    void checkPassword() {
        if (passcodeEdit != null) {
            String input = passcodeEdit.getEditableText().toString();
            if (TextUtils.equals(NFCLockNativeUtility.encryptToHex(input), LauncherPrefs.getString("KEY_PASSCODE", ""))) {
                unlockAndClose();
            }
        }
    }

    // 前面カメラの画像を回転・反転したBitmapを作成する
    static Bitmap createRotatedBitmap(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes the JPEG at full resolution.
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        Matrix matrix = new Matrix();
        matrix.postRotate(90.0f);
        // preScale is applied before the rotation, so each pixel is first mirrored horizontally
        // and then turned 90 degrees. A 640x480 capture therefore becomes a 480x640 bitmap that
        // reads like a mirror, as a front camera preview does.
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // Flags 0 asks for the keyboard without the implicit-only restriction. The caller must pass a
    // view that can take input focus.
    void showSoftKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    // 保存した画像をギャラリーに登録する
    void registerImageToGallery(String path) {
        // The same millisecond timestamp is written to all three date columns. The row only points
        // at the existing file through DATA; no image bytes are copied.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = getContentResolver();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.DATE_ADDED, Long.valueOf(now));
        values.put(MediaStore.Images.Media.DATE_TAKEN, Long.valueOf(now));
        values.put(MediaStore.Images.Media.DATE_MODIFIED, Long.valueOf(now));
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    // One Toast instance is reused, so a new message replaces the visible one instead of queueing
    // behind it. It uses the application context so it doesn't hold this activity.
    void showToast(int resId) {
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
        }
        toast.setText(resId);
        toast.show();
    }

    // NFCが無効になっている場合はメッセージを表示し、ロック時から無効の場合はロックを解除する
    boolean checkNfcAdapterState() {
        // A finishing activity skips all checks and returns false.
        if (!isFinishing()) {
            boolean nfcEnabled = LauncherPrefs.getBoolean("KEY_LAST_NFCENABLED", false);
            int enabledWhenLocked = LauncherPrefs.getInt("KEY_NFCENABLE_WHEN_LOCKED", -1);
            // -1 means no state has been recorded for this lock session yet, so the current NFC
            // state is saved as the state at lock time. unlockAndClose writes -1 back. A later
            // mismatch only raises the KEY_CHANGED_NFCENABLE_LOCKING flag.
            if (enabledWhenLocked == -1) {
                LauncherPrefs.saveInt("KEY_NFCENABLE_WHEN_LOCKED", nfcEnabled ? 1 : 0);
            } else if (enabledWhenLocked != (nfcEnabled ? 1 : 0)) {
                LauncherPrefs.saveBoolean("KEY_CHANGED_NFCENABLE_LOCKING", true);
            }
            if (!nfcEnabled) {
                // The state is re-read so that a value just saved above counts. For example, NFC
                // is off and nothing is recorded: 0 is saved, this read returns 0, and the lock is
                // released because no tag could ever be read. If NFC was on when locking (1) and
                // is now off, only the warning toast is shown and false is returned.
                if (LauncherPrefs.getInt("KEY_NFCENABLE_WHEN_LOCKED", -1) == 0) {
                    showToast(R.string.lockscreen_message_finish_disabled_nfcadapter);
                    unlockAndClose();
                    return true;
                }
                showToast(R.string.lockscreen_message_disabled_nfcadapter);
            }
        }
        return false;
    }

    // disableNfcForeground runs first and always leaves nfcAdapter null when the boot receiver is
    // registered. The adapter is then fetched again, with a second attempt if the first returns
    // null; it is still null on devices without NFC.
    void initNfcAdapter() {
        if (LauncherUtils.isBootReceiverRegistered(getApplicationContext())) {
            disableNfcForeground();
            if (nfcAdapter == null) {
                nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
                if (nfcAdapter == null) {
                    nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
                }
            }
        }
    }

    // Each loop pass tries to turn off foreground dispatch. A failure re-fetches the adapter and
    // tries once more. The loop stops on the first success or after 5 passes, and any escaping
    // exception is swallowed. The field is cleared each pass and on exit, so callers must re-fetch
    // the adapter before using it.
    void disableNfcForeground() {
        if (LauncherUtils.isBootReceiverRegistered(getApplicationContext())) {
            boolean done = false;
            try {
                int count = 0;
                while (!done) {
                    count++;
                    if (nfcAdapter == null) {
                        nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
                    }
                    if (nfcAdapter == null) {
                        nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
                    }
                    try {
                        nfcAdapter.disableForegroundDispatch(this);
                        done = true;
                    } catch (Exception er) {
                        nfcAdapter = null;
                        nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
                        if (nfcAdapter != null) {
                            nfcAdapter.disableForegroundDispatch(this);
                            done = true;
                        }
                    }
                    nfcAdapter = null;
                    if (count >= 5) {
                        done = true;
                    }
                }
            } catch (Exception e) {
            }
            nfcAdapter = null;
        }
    }

    void enableNfcForeground() {
        if (LauncherUtils.isBootReceiverRegistered(getApplicationContext())) {
            initNfcAdapter();
            // Dispatch may only be enabled while resumed and not finishing, so calls from other
            // states do nothing.
            if (isResumed && !isFinishing()) {
                if (nfcAdapter != null) {
                    // Runs foregroundDispatchTask on the next main-loop pass, alongside enabling
                    // dispatch here.
                    postForegroundTask();

                    Intent dispatchIntent = new Intent(this, this.getClass());
                    dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Any existing PendingIntent for the same request is cancelled and a new one
                    // is created. SINGLE_TOP makes tag intents arrive at onNewIntent on this
                    // instance instead of starting a new activity.
                    PendingIntent.getActivity(this, 0, dispatchIntent, 0).cancel();
                    PendingIntent pi = PendingIntent.getActivity(this, 0, dispatchIntent, 0);
                    try {
                        // Null filters and tech lists send every discovered tag to this activity
                        // while it is in front.
                        nfcAdapter.enableForegroundDispatch(this, pi, null, null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        nfcAdapter = null;
                        // After a failure the adapter is fetched once more. If none is available,
                        // the attempt is repeated 500 ms later through postRetryNfc.
                        nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
                        if (nfcAdapter != null) {
                            nfcAdapter.enableForegroundDispatch(this, pi, null, null);
                        } else {
                            postRetryNfc();
                        }
                    }
                } else {
                    postRetryNfc();
                }
            }
        }
    }

    void postRetryNfc() {
        // removeCallbacks first means repeated calls within 500 ms collapse into one pending
        // retry.
        if (handler != null) {
            handler.removeCallbacks(retryNfcTask);
            handler.postDelayed(retryNfcTask, 500);
        }
    }

    void postForegroundTask() {
        if (handler != null) {
            handler.removeCallbacks(foregroundDispatchTask);
            // A zero delay still defers the task to a later pass of the main loop instead of
            // running it inline. Removing it first keeps at most one copy queued.
            handler.postDelayed(foregroundDispatchTask, 0);
        }
    }

    boolean isScreenInteractive() {
        // The PowerManager is fetched lazily because onCreate only stores it on the locked path.
        if (powerManager == null) {
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }
        // API 20 added isInteractive and older releases only have isScreenOn, so the choice
        // follows the running SDK.
        if (android.os.Build.VERSION.SDK_INT >= 20) {
            return powerManager.isInteractive();
        } else {
            return powerManager.isScreenOn();
        }
    }

    static boolean isApi17OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    void updateClock() {
        // Only the current instant is taken from the Calendar. The text comes from DateUtils,
        // which formats it with the context's own locale and 12/24-hour settings.
        Calendar cal = Calendar.getInstance(Locale.US);
        if (clockView != null) {
            clockView.setText(DateUtils.formatDateTime(getApplicationContext(), cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
        }
        if (dateView != null) {
            dateView.setText(DateUtils.formatDateTime(getApplicationContext(), cal.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        }
    }

    void showInitializeNfcMessage() {
        showToast(R.string.lockscreen_message_initialize_nfc);
    }

    private void showLauncherSelection() {
        // An existing chooser with the same tag is dismissed first, so at most one is shown. State
        // loss is allowed because this can run around lifecycle transitions.
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_SELECTLAUNCHER");
        if (dialog != null) {
            if (dialog instanceof DialogFragment) {
                ((DialogFragment) dialog).dismissAllowingStateLoss();
            }
        }
        List<ResolveInfo> list = LauncherUtils.getOtherLaunchers(getApplicationContext());
        // With exactly one other launcher there is nothing to choose, so it is saved, settings
        // listeners are notified, and it is launched directly. With zero or several launchers the
        // chooser dialog is shown.
        if (list.size() == 1) {
            ResolveInfo info = list.get(0);
            ActivityInfo select = info.activityInfo;
            LauncherUtils.saveLauncherLink(getApplicationContext(), select);
            Intent intent2 = new Intent("jp.co.telvivio.smartpasslocknfc.ACTION_CHANGED_PREFERENCE");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            localBroadcastManager.sendBroadcast(intent2);

            LauncherUtils.launchSavedLauncher(this);
        } else {
            LauncherChooserDialog d = LauncherChooserDialog.newInstance(getString(R.string.lockscreen_title_dialog_selectlauncher), false);
            d.show(getSupportFragmentManager(), "TAG_DIALOG_SELECTLAUNCHER");
        }
    }

    void unlockAndClose() {
        if (!isFinishing()) {
            // The lock state and both NFC-tracking values are reset. The -1 here is the
            // not-yet-recorded marker that checkNfcAdapterState looks for.
            LauncherPrefs.saveBoolean("KEY_NFCLOCKING", false);
            LauncherPrefs.saveInt("KEY_NFCENABLE_WHEN_LOCKED", -1);
            LauncherPrefs.saveBoolean("KEY_CHANGED_NFCENABLE_LOCKING", false);

            // The package is read and cleared before the watch service is stopped, so a later
            // unlock won't return to the same app again.
            String lastKilledPackage = WatchActivityService.getLastKilledPackage();
            WatchActivityService.setLastKilledPackage(null);

            WatchActivityService.stopService(getApplicationContext());
            if (lastKilledPackage != null && lastKilledPackage.length() != 0) {
                // 直前に表示していたアプリのタスクを前面に戻す
                Context context = getApplicationContext();
                if (lastKilledPackage != null && !lastKilledPackage.isEmpty()) {
                    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Only the 10 most recent tasks are searched. The first task whose top
                    // activity belongs to the saved package is moved to the front; if none
                    // matches, no task is moved.
                    List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(10);
                    if (runningTasks != null) {
                        for (ActivityManager.RunningTaskInfo taskInfo : runningTasks) {
                            if (taskInfo.topActivity.getPackageName().equals(lastKilledPackage)) {
                                activityManager.moveTaskToFront(taskInfo.id, 0);
                                break;
                            }
                        }
                    }
                }
            } else {
                // With no earlier app to return to, the saved launcher is opened, or the chooser
                // is shown when that launch fails.
                if (LauncherUtils.launchSavedLauncher(this)) {
                    finish();
                } else {
                    showLauncherSelection();
                }
            }

            // The register service is restarted and any in-call overlay is asked to close before
            // this activity finishes, whatever branch ran above.
            LauncherUtils.restartRegisterService(getApplicationContext());
            LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(getApplicationContext());
            Intent finishIntent = new Intent("jp.co.telvivio.smartpasslocknfc.ACTION_REQUEST_INCALLACTVITY_CLOSE");
            localManager.sendBroadcast(finishIntent);
            finish();
        }
    }

    private static Camera openFrontCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        Camera cam = null;
        // Front cameras are tried in index order. A RuntimeException from open, for example
        // because the camera is busy, moves on to the next one. The result is null when none
        // opens.
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    cam = Camera.open(camIdx);
                    break;
                } catch (RuntimeException e) {
                }
            }
        }
        return cam;
    }

    private static int findFrontCameraId() {
        // Returns the first front-facing index, or -1 when there is none. onResume calls it only
        // after openFrontCamera succeeded.
        int idx = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();

        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                idx = camIdx;
                break;
            }
        }

        return idx;
    }

    void resetTakingPicture() {
        takingPicture = false;
    }

    void takePicture() {
        if (camera != null) {
            try {
                // The flag is raised before the call so the callback sees it set, and lowered
                // again if takePicture throws.
                takingPicture = true;
                camera.takePicture(null, null, pictureCallback);
            } catch (Exception e) {
                takingPicture = false;
                e.printStackTrace();
            }
        }
    }

    void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public final void onDialogResult(BaseDialogFragment dialog, String tag, int dialogId, Object result) {
        if (tag != null) {
            if (tag.equals("TAG_DIALOG_SELECTLAUNCHER")) {
                // Only a selection from the launcher chooser that carries an ActivityInfo is acted
                // on; other tags, IDs and results are ignored.
                if (dialogId == RESULT_SELECTED) {
                    if (result != null && result instanceof ActivityInfo) {
                        ActivityInfo select = (ActivityInfo) result;
                        LauncherUtils.saveLauncherLink(getApplicationContext(), select);
                        Intent intent2 = new Intent("jp.co.telvivio.smartpasslocknfc.ACTION_CHANGED_PREFERENCE");
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                        localBroadcastManager.sendBroadcast(intent2);

                        // While the screen is locked the choice is saved but not opened. Otherwise
                        // the launcher is opened, and if that fails the chooser is shown again.
                        if (!LauncherPrefs.getBoolean("KEY_NFCLOCKING", false)) {
                            if (LauncherUtils.launchSavedLauncher(this)) {
                                finish();
                            } else {
                                LauncherChooserDialog d = LauncherChooserDialog.newInstance(getString(R.string.lockscreen_title_dialog_selectlauncher), false);
                                d.show(getSupportFragmentManager(), "TAG_DIALOG_SELECTLAUNCHER");
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes or leaves the lock screen; it only collapses an expanded passcode
        // panel.
        if (slidingLayout != null) {
            if (slidingLayout.isPanelExpanded()) {
                slidingLayout.collapsePanel();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The register service is started before any redirect, so it runs even when this activity
        // forwards elsewhere and finishes.
        BroadcastRegisterService broadcastRegisterService = new BroadcastRegisterService();
        broadcastRegisterService.startRegisterService(getApplicationContext());

    /*
     * 初期設定が終わっていない場合、スマートロックが起動されないよう設定
     */
        if (!LauncherPrefs.getBoolean("KEY_END_INITSETTING", false)) {
        /*
         * 初期設定が終わっていない場合は、スマートロックを起動しない
		 */
            Intent intent = new Intent(getApplication(), InitSettingsActivity.class);
            // Calling finish in onCreate skips onStart and onResume, so none of the lock setup
            // below runs for this instance.
            startActivity(intent);
            finish();
            return;
        }

        /*
         * Actionの戻り待ち状態の場合は、設定画面へ戻す
         */
        if (SettingsFragment.getAwaitingLauncherResult() && LauncherUtils.isAppDefaultHome(getApplicationContext())) {
            // Waiting on a launcher result while this app is the default home means this start
            // came from the home action, so control goes back to the settings screen.
            Intent intent = new Intent(getApplication(), SettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return;
        }


        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        Intent intent = getIntent();

        // The KEY_LAUNCH_LOCK extra can only switch locking on here; an already-locked state is
        // never cleared by an intent.
        if (!LauncherPrefs.getBoolean("KEY_NFCLOCKING", false)) {
            // 外部からのIntent呼び出し処理
            LauncherPrefs.saveBoolean("KEY_NFCLOCKING", intent.getBooleanExtra("KEY_LAUNCH_LOCK", false));
        }
        if (!LauncherPrefs.getBoolean("KEY_NFCLOCKING", false)) {
            // セットされていない場合、Nfcロックの設定を見て復旧を試みる
            Context context = getApplicationContext();
            // Lock mode is recovered when the NFC lock setting is active but the boot receiver
            // isn't registered. In that case the register service is started, locking is set, and
            // the current NFC state is recorded as the lock-time state.
            if (LauncherUtils.isNfcLockActive(context)) {
                if (!LauncherUtils.isBootReceiverRegistered(getApplicationContext())) {
                    BroadcastRegisterService b = new BroadcastRegisterService();
                    b.startRegisterService(context);
                    LauncherPrefs.saveBoolean("KEY_NFCLOCKING", true);
                    LauncherPrefs.saveInt("KEY_NFCENABLE_WHEN_LOCKED", LauncherPrefs.getBoolean("KEY_LAST_NFCENABLED", false) ? 1 : 0);
                }
            }
        }

        if (LauncherPrefs.getBoolean("KEY_NFCLOCKING", false)) {
            Window window = this.getWindow();
            // The keyboard stays hidden on open so the passcode field doesn't raise it before the
            // panel is expanded.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            setContentView(R.layout.activity_lockscreen);

            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Keep-screen-on is only set on API 17 and later, and onPause clears it under the same
            // check.
            if (isApi17OrLater()) {
                // 17より下のバージョンは、FLAG_KEEP_SCREEN_ONは使わない
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(screenStateReceiver, screenFilter);
            IntentFilter screenOnFilter = new IntentFilter("jp.co.telvivio.smartpasslocknfc.ACTION_SCREEN_ON");
            localBroadcastManager.registerReceiver(screenOnReceiver, screenOnFilter);
            IntentFilter adpFilter = new IntentFilter(NfcUtils.ACTION_ADAPTER_STATE_CHANGED);
            registerReceiver(nfcActionReceiver, adpFilter);
            // The boot-completed receiver is only needed while the boot receiver isn't registered,
            // so both branches register it under the same condition.
            if (!LauncherUtils.isBootReceiverRegistered(getApplicationContext())) {
                IntentFilter bootFilter = new IntentFilter("jp.co.telvivio.smartpasslocknfc.ACTION_BOOT_COMPLETED");
                localBroadcastManager.registerReceiver(bootReceiver, bootFilter);
            }
            IntentFilter moveFilter = new IntentFilter("jp.co.telvivio.smartpasslocknfc.ACTION_REQUEST_LOCKSCREEN_TO_BACK");
            localBroadcastManager.registerReceiver(moveToBackReceiver, moveFilter);
        } else {
            setContentView(R.layout.activity_lockscreen_empty);
            if (!LauncherUtils.isBootReceiverRegistered(getApplicationContext())) {
                IntentFilter bootFilter = new IntentFilter("jp.co.telvivio.smartpasslocknfc.ACTION_BOOT_COMPLETED");
                localBroadcastManager.registerReceiver(bootReceiver, bootFilter);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is ever shown.
        return false;
    }

    @Override
    public void onDestroy() {
        try {
            // Dispatch is turned off first and any exception is swallowed so the rest of the
            // cleanup still runs.
            disableNfcForeground();
        } catch (Exception e) {

        }

        if (handler != null) {
            handler.removeCallbacks(retryNfcTask);
            handler.removeCallbacks(pendingCancelTask);
            handler.removeCallbacks(foregroundDispatchTask);
        }

        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        try {
            // Each unregister is wrapped separately because the early-return and unlocked paths of
            // onCreate skip some registrations, and the platform unregisterReceiver throws
            // IllegalArgumentException for a receiver that was never registered.
            unregisterReceiver(screenStateReceiver);
        } catch (IllegalArgumentException e) {
        }

        try {
            LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(getApplicationContext());
            localManager.unregisterReceiver(screenOnReceiver);
        } catch (IllegalArgumentException e) {
        }

        try {
            unregisterReceiver(nfcActionReceiver);
        } catch (IllegalArgumentException e) {
        }
        try {
            LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(getApplicationContext());
            localManager.unregisterReceiver(bootReceiver);
        } catch (IllegalArgumentException e) {

        }
        try {
            LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(getApplicationContext());
            localManager.unregisterReceiver(moveToBackReceiver);
        } catch (IllegalArgumentException e) {
        }

        // The saved NDEF intent is handled after super.onDestroy, so it only runs once the
        // unlocked lock screen is being destroyed, and only when both parts of the pair were
        // captured.
        super.onDestroy();
        // ロック解除時に保持しておいたNDEFのIntentを処理する
        if (pendingIntent != null) {
            if (pendingNdefMessage != null) {
                NfcUtils.handleNdefIntent(this, pendingIntent, pendingNdefMessage);
                pendingIntent = null;
                pendingNdefMessage = null;
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(NfcAdapter.ACTION_TAG_DISCOVERED) || action.equals(NfcAdapter.ACTION_TECH_DISCOVERED) ||
                    action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) {
                // A tag that arrives while unlocked only switches foreground dispatch off; it
                // never unlocks anything.
                if (!LauncherPrefs.getBoolean("KEY_NFCLOCKING", false)) {
                    try {
                        disableNfcForeground();
                    } catch (Exception e) {
                    }
                } else {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // A short 50 ms pulse confirms any tag read. A matching tag adds a 200 ms
                    // pulse below.
                    v.vibrate(50);
                    String currentIdm = NfcUtils.getTagIdHex(intent);
                    boolean match = false;
                    // With no tag store, no ID, or an empty ID, nothing matches and the screen
                    // stays locked.
                    if (RegisteredTagStore.preferences != null && currentIdm != null && !currentIdm.isEmpty()) {
                        SharedPreferences preferences = RegisteredTagStore.preferences;
                        int tagCount = preferences.getInt("KEY_REGISTERED_TAG_COUNT", 0);
                        if (tagCount > 0) {
                            // Slots run from 0 to count-1 and a slot counts only when its enabled
                            // flag is true. For example, with a count of 3 and the scanned ID
                            // stored in slot 1, the tag unlocks only if
                            // KEY_REGISTERED_TAG_ENABLED_1 is true.
                            for (int i = 0; i < tagCount; i++) {
                                String idmSetKey = String.format(Locale.US, "KEY_REGISTERED_TAG_IDM_%d", i);
                                String idmEnableKey = String.format(Locale.US, "KEY_REGISTERED_TAG_ENABLED_%d", i);

                                if (preferences.getBoolean(idmEnableKey, false)) {
                                    String settingIdm = preferences.getString(idmSetKey, null);
                                    if (currentIdm.equals(settingIdm)) {
                                        match = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (match) {
                        v.vibrate(200);
                        // NDEF起動が有効な場合、Intentを保持しておく
                        if (LauncherPrefs.getBoolean("KEY_ENABLED_LAUNCH_NDEF", false)) {
                            // The NDEF pair is kept for onDestroy instead of being launched now,
                            // so it opens after the unlock. A null pair leaves any earlier pending
                            // values in place.
                            Pair<Intent, NdefMessage> pendingPair = NfcUtils.extractNdefIntentPair(intent);
                            if (pendingPair != null) {
                                pendingIntent = pendingPair.first;
                                pendingNdefMessage = pendingPair.second;
                            }
                        }
                        unlockAndClose();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        try {
            // The time-tick receiver is only registered on a locked resume, so this may throw
            // IllegalArgumentException, which is ignored.
            unregisterReceiver(timeTickReceiver);
        } catch (IllegalArgumentException e) {
        }

        if (handler != null) {
            handler.removeCallbacks(retryNfcTask);
            handler.removeCallbacks(pendingCancelTask);
            handler.removeCallbacks(foregroundDispatchTask);
        }

        try {
            disableNfcForeground();
        } catch (Exception e) {

        }

        // The preview is stopped and the camera released separately, each ignoring failures, so
        // release is still tried when stopPreview throws. The field is then cleared so a fresh
        // camera is opened on the next resume.
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                // ignore
            }
            try {
                camera.release();
            } catch (Exception e) {
                // ignore
            }
            camera = null;
        }

        if (cameraPreview != null) {
            previewContainer.removeAllViews();
            cameraPreview = null;
        }

        // The keyguard-dismiss flag is only cleared when the screen is no longer interactive.
        if (!isScreenInteractive()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        if (isApi17OrLater()) {
            // 17以上の場合のみKEEP_SCREEN_ONを解除する
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The flag is lowered before super.onPause so any enableNfcForeground that runs afterwards
        // won't start dispatch.
        isResumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is set right after super.onResume so the enableNfcForeground call further down
        // passes its resumed check.
        isResumed = true;

        if (homeIntent == null) {
            homeIntent = new Intent("jp.co.telvivio.smartpasslocknfc.ACTION_REGISTERED_AS_DEFAULT_HOME");
        }

        if (LauncherUtils.isAppDefaultHome(getApplicationContext())) {
            localBroadcastManager.sendBroadcast(homeIntent);
        }

        if (!LauncherPrefs.getBoolean("KEY_NFCLOCKING", false)) {
            // When unlocked, this activity acts as home and forwards to the saved launcher, or
            // shows the chooser when the launch fails.
            if (LauncherUtils.isBootReceiverRegistered(getApplicationContext()) && !isFinishing()) {
                if (LauncherUtils.launchSavedLauncher(this)) {
                    finish();
                } else {
                    showLauncherSelection();
                }
            }
        } else {
            takingPicture = false;

            if (LauncherUtils.isBootReceiverRegistered(getApplicationContext()) && isScreenInteractive()) {
                WatchActivityService watchActivityService = new WatchActivityService();
                watchActivityService.startWatching(getApplicationContext());
            }

            boolean useWatchMode = LauncherPrefs.getBoolean("KEY_ENABLED_TEMPORARY_WATCH", false);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Views are bound and listeners set up only once per instance; later resumes reuse
            // them because clockView is then non-null.
            if (clockView == null) {
                clockView = (TextView) findViewById(R.id.textViewClock);
                dateView = (TextView) findViewById(R.id.textViewDate);

                lockRingView = (ImageView) findViewById(R.id.imageViewLockRing);
                patternButton = (ImageButton) findViewById(R.id.imageButtonPattern);
                previewContainer = (ViewGroup) findViewById(R.id.viewGroupPreview);
                inCallingView = (ViewGroup) findViewById(R.id.viewGroupInCalling);

                closeButton = (Button) findViewById(R.id.buttonPasscodeClose);
                slideHeaderRight = findViewById(R.id.slideHeaderRight);
                slidingLayout = (CustomSlidingUpPanelLayout) findViewById(R.id.slidingLayout);
                passcodeEdit = (EditText) findViewById(R.id.editTextPasscode);
                okButton = (Button) findViewById(R.id.buttonPasscodeOk);

                inCallingView.setVisibility(View.INVISIBLE);

                Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Roboto-Thin.ttf");
                clockView.setTypeface(typeface);
                TextView textViewArrow = (TextView) findViewById(R.id.textViewArrow);
                textViewArrow.setTypeface(typeface);

                //壁紙を設定
                ImageView imageViewWallPaper = (ImageView) findViewById(R.id.imageViewWallPaper);
                WallpaperManager wm = WallpaperManager.getInstance(getApplicationContext());
                Drawable wd = wm.getDrawable();
                if (wd != null) {
                    imageViewWallPaper.setImageDrawable(wd);
                }

                // Watch mode swaps the lock ring for the pattern button and, further down, opens
                // the front camera preview.
                if (useWatchMode) {
                    lockRingView.setVisibility(View.GONE);
                    patternButton.setVisibility(View.VISIBLE);
                    patternButton.setOnClickListener(new LockScreenClickListener(this));
                } else {
                    lockRingView.setVisibility(View.VISIBLE);
                    patternButton.setVisibility(View.GONE);
                }

                if (LauncherPrefs.getBoolean("KEY_ENABLED_PASSCODE", false)) {
                    slidingLayout.showPanel();
                    slidingLayout.setPanelSlideListener(new LockScreenPanelListener(this));

                    // The passcode is limited to 30 characters of input.
                    passcodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                    // キーボード（入力キー）が押されたときのイベントリスナー
                    passcodeEdit.setOnEditorActionListener(new PasswordEditorListener(this));

                    // Okボタン押下時のイベントリスナー
                    okButton.setOnClickListener(new UnlockClickListener(this));

                    ImageView imageViewKeyboardIcon = (ImageView) findViewById(R.id.imageViewKeyboardIcon);
                    // In watch mode the keyboard icon is drawn dimmed at 0.15 alpha; otherwise it
                    // uses 0.8.
                    if (LauncherPrefs.getBoolean("KEY_ENABLED_TEMPORARY_WATCH", false)) {
                        imageViewKeyboardIcon.setAlpha(0.15f);
                    } else {
                        imageViewKeyboardIcon.setAlpha(0.8f);
                    }
                } else {
                    slidingLayout.hidePanel();
                    slidingLayout.setVisibility(View.GONE);
                }
                closeButton.setOnClickListener(new CollapsePanelClickListener(this));
            }

            if (LauncherUtils.isBootReceiverRegistered(getApplicationContext())) {
                enableNfcForeground();
            }

            if (useWatchMode) {
                // カメラ起動
                try {
                    camera = openFrontCamera();
                    if (camera != null) {
                        int frontIndex = findFrontCameraId();
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(frontIndex, info);
                        int rotation = 0;
                        // The display rotation enum is turned into degrees so it can be combined
                        // with the sensor orientation. Any unknown value stays 0.
                        switch (getWindowManager().getDefaultDisplay().getRotation()) {
                            case Surface.ROTATION_0:
                                rotation = 0;
                                break;
                            case Surface.ROTATION_90:
                                rotation = 90;
                                break;
                            case Surface.ROTATION_180:
                                rotation = 180;
                                break;
                            case Surface.ROTATION_270:
                                rotation = 270;
                                break;
                            default:
                                break;
                        }
                        int result;
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            // The front camera is mirrored, so the sum is negated. For example, a
                            // sensor at 270 with the display at 0 gives (270+0)%360 = 270, then
                            // (360-270)%360 = 90. With the display at 90 the sum is 0, which stays
                            // 0.
                            result = (info.orientation + rotation) % 360;
                            result = (360 - result) % 360;  // compensate the mirror
                        } else {  // back-facing
                            // The back camera needs no mirroring: a sensor at 90 with the display
                            // at 90 gives (90-90+360)%360 = 0.
                            result = (info.orientation - rotation + 360) % 360;
                        }
                        camera.setDisplayOrientation(result);

                        cameraPreview = new CameraPreview(this, this, camera);
                        previewContainer.addView(cameraPreview);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            updateClock();
            // 時刻受信のブロードキャストを受け取る設定
            registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

            // 電話ウィジェットの可視設定
            if (inCallingView != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // Before KitKat the in-call view keeps the INVISIBLE state it was given when the
                // views were bound.
                if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                    inCallingView.setVisibility(View.INVISIBLE);
                } else {
                    inCallingView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes only matter while locked. Gaining focus queues the foreground task and
        // losing focus cancels it.
        if (LauncherPrefs.getBoolean("KEY_NFCLOCKING", false)) {
            if (hasFocus) {
                postForegroundTask();
            } else {
                if (handler != null) {
                    handler.removeCallbacks(foregroundDispatchTask);
                }
            }
        }
    }

}
