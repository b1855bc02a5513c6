/*
 * Hosts the initial setup flow. The first creation adds a GuidanceFragment, and every creation
 * sends a boot-completed broadcast. While resumed it holds NFC foreground dispatch to itself and
 * forwards tag intents to the current fragment only when it is a RegisterTagFragment. onPause
 * cancels any pending retry and disables dispatch. onResume may clear this app's preferred-home
 * entries, then gets a fresh adapter and opens NFC settings, enables dispatch, or schedules a
 * retry in 500 ms.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.widget.Toast;

import jp.co.telvivio.smartpasslocknfc.settings.BaseFragment;
import jp.co.telvivio.smartpasslocknfc.settings.GuidanceFragment;
import jp.co.telvivio.smartpasslocknfc.settings.RegisterTagFragment;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;
import jp.co.telvivio.smartpasslocknfc.utility.NfcUtils;

public class InitSettingsActivity extends android.support.v7.app.AppCompatActivity {

	/**
	 * Fetched again on each resume; null while paused.
	 */
	NfcAdapter nfcAdapter;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Posted by scheduleNfcRestart and removed in onPause.
	 */
	private Runnable restartScanTask = new InitNfcForegroundRunnable(this);

	/**
	 * NfcAdapterの初期化
	 * 
	 */
	final void initNfcAdapter() {
		// 起動しているアクティビティのフォアグランドディスパッチを解除
		disableNfcDispatch();

		// disableNfcDispatch always leaves nfcAdapter null, so this always fetches a fresh
		// adapter. A failed lookup is swallowed and leaves it null, which leads onResume to
		// schedule a retry.
		if (nfcAdapter == null) {
			try {
				nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
				if (nfcAdapter == null) {
					// 取得できなかった場合は再取得
					nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
				}
			} catch (final Exception e) {

			}
		}
	}

	/**
	 * フォアグランドディスパッチの解除
	 */
	private void disableNfcDispatch() {
		boolean result = false;
		int tryCount = 0;
		// A null adapter makes the disable call throw, which is caught and leads to a second
		// lookup. The loop stops after a disable call completes, or on the 20th pass at the
		// latest.
		do {
			tryCount++;
			if (nfcAdapter == null) {
				nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
			}
			if (nfcAdapter == null) {
				final NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
				if (manager != null) {
					nfcAdapter = manager.getDefaultAdapter();
				}
			}
			try {
				nfcAdapter.disableForegroundDispatch(this);
				result = true;
			} catch (final Exception e) {
				// アダプタを再取得して再度解除
				e.printStackTrace();
				nfcAdapter = null;
				nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
				if (nfcAdapter != null) {
					nfcAdapter.disableForegroundDispatch(this);
					result = true;
				}
			}

			// Every pass drops the adapter, so it must be fetched again before use.
			nfcAdapter = null;
			if (tryCount >= 20) {
				result = true;
			}
		} while (result == false);
	}

	final void scheduleNfcRestart() {
		if (handler != null) {
			// Retries after 500 ms on the main looper.
			handler.postDelayed(restartScanTask, 500L);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init_settings);
		// On recreation the fragment manager restores the fragment, so adding it again would stack
		// a second copy.
		if (savedInstanceState == null) {
			final GuidanceFragment fragment = GuidanceFragment.newInstance();
			BaseFragment.addFragment(getSupportFragmentManager(), fragment, false);
		}

		// Runs on every creation, including after rotation.
		LauncherUtils.sendBootCompletedBroadcast(getApplicationContext());
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return false;
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		final String action = intent.getAction();
		if (action != null && (action.equals(NfcAdapter.ACTION_TAG_DISCOVERED) || action.equals(NfcAdapter.ACTION_TECH_DISCOVERED) || action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED))) {
			// The fragment currently in the container decides whether the tag is used.
			final android.support.v4.app.Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.viewGroupFragment);
			if (currentFragment instanceof RegisterTagFragment) {
				((RegisterTagFragment) currentFragment).handleTag(intent);
			}
		}
	}

	/**
	 * フォアグランドディスパッチの解除
	 */
	@Override
	protected void onPause() {
		if (handler != null) {
			// Stops a scheduled retry from re-enabling dispatch while paused.
			handler.removeCallbacks(restartScanTask);
		}
		disableNfcDispatch();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// With no linked launcher package stored (null or empty) and this app set as default home,
		// its preferred-activity entries are cleared.
		final String packageName = LauncherPrefs.getString("KEY_LINK_LAUNCHER_PACKAGE", null);
		if ((packageName == null || packageName.isEmpty())) {
			if (LauncherUtils.isAppDefaultHome(getApplicationContext())) {
				LauncherUtils.clearPreferredActivities(getApplicationContext(), getApplicationContext().getPackageName());
			}
		}

		// NfcAdapterのインスタンスを取得
		initNfcAdapter();

		if (nfcAdapter != null) {
			// NfcAdapterが取得できた場合は、フォアグランドディスパッチの設定を行う
			if (nfcAdapter.isEnabled() == false) {
				// NFCが有効でない場合(NFCを切っている場合など)は、ユーザーに通知する
				Toast.makeText(getApplicationContext(), R.string.alert_disabled_nfc, Toast.LENGTH_LONG).show();

				// NFC設定画面を開く
				NfcUtils.openNfcSettings(this);
			} else {
				// 自Activityのインテントを作成
				final Intent intent = new Intent(this, getClass());
				// SINGLE_TOP delivers tag intents to this instance through onNewIntent.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
				// Cancels any existing pending intent for the same target and request code 0, then
				// creates a fresh one.
				pendingIntent.cancel();
				pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

				try {
					// NFCがONであれば、フォアグランドディスパッチの設定
					nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
				} catch (final Exception e) {
					// アダプタを再取得して再設定
					nfcAdapter = null;
					// On failure the adapter is fetched once more and the same checks repeat; with
					// no adapter a timed retry is scheduled.
					nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
					if (nfcAdapter != null) {
						if (nfcAdapter.isEnabled() == false) {
							// NFCが有効でない場合(NFCを切っている場合など)は、ユーザーに通知する
							Toast.makeText(getApplicationContext(), R.string.alert_disabled_nfc, Toast.LENGTH_LONG).show();

							// NFC設定画面を開く
							NfcUtils.openNfcSettings(this);
						} else {
							nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
						}
					} else {
						// タイマーで復帰処理
						scheduleNfcRestart();
					}

				}
			}
		} else {
			// タイマーで復帰処理
			scheduleNfcRestart();
		}
	}
}
