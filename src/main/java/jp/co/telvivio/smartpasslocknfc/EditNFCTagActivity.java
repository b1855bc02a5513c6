/*
 * Registers a new NFC tag, or replaces the ID of an existing one, by reading the tag twice. While
 * resumed, foreground dispatch delivers tag intents to onNewIntent, which drives guideStep. At
 * step 0 or 3 a read stores the ID and moves to 1; at step 1 a matching read moves to 2 and a
 * different one to 3. Step 2 either opens a naming dialog, whose OK in onDialogResult builds the
 * result, or writes the ID into the existing tag data, and both return it to the caller. onPause
 * cancels any pending retry and disables dispatch, and onResume enables it again or schedules a
 * retry.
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
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.telvivio.smartpasslocknfc.nfctag.PurchaseInfo;
import jp.co.telvivio.smartpasslocknfc.dialog.BaseDialogFragment;
import jp.co.telvivio.smartpasslocknfc.dialog.InputTextDialogFragment;
import jp.co.telvivio.smartpasslocknfc.dialog.ResultListener;
import jp.co.telvivio.smartpasslocknfc.utility.RegisteredTagStore;
import jp.co.telvivio.smartpasslocknfc.utility.NfcUtils;

public class EditNFCTagActivity extends android.support.v7.app.AppCompatActivity implements
		ResultListener {
	private TextView guideText;

	/**
	 * 0 initial guide, 1 awaiting second read, 2 confirmed, 3 mismatch; saved and restored across
	 * recreation.
	 */
	private int guideStep;

	NfcAdapter nfcAdapter;
	/**
	 * -1 means a new tag; any other value means editing the tag passed in.
	 */
	private int tagIndex = -1;
	private PurchaseInfo tagData;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Posted by scheduleNfcRestart and removed in onPause.
	 */
	private Runnable restartScanTask = new EditNfcForegroundRunnable(this);

	/**
	 * ID from the first read, compared against the second read; cleared when naming is cancelled.
	 */
	private String pendingTagId;

	private void finishWithResult(final PurchaseInfo tagData) {
		// 登録されたタグの情報をExtraに保存し、呼び出し元に返す
		final Intent data = new Intent();
		// The caller reads the registered tag back under this key.
		data.putExtra("RESULT_KEY_TAGDATA", tagData);
		setResult(android.app.Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * ガイドを表示
	 */
	private void showGuide(final int guideStep) {

		String guideString = null;
		// Stored before acting so onNewIntent and onSaveInstanceState see the new step.
		this.guideStep = guideStep;
		switch (guideStep) {
		case 0:
			/**
			 * ガイドの初期表示
			 */
			guideString = getString(R.string.fragment_init_registtag_initial_text);
			break;
		case 1:
			/**
			 * 2度読み取りを促すガイドを表示
			 */
			guideString = getString(R.string.fragment_init_registtag_confirm_text);
			break;
		case 2:
			/**
			 * 登録完了
			 */
			guideString = getString(R.string.fragment_init_registtag_confirm_text);
			// For a new tag the default name counts up from the stored tags, e.g. 2 registered
			// tags give ordinal 3.
			if (tagIndex < 0) {
				// 新規タグ登録
				final int ordinal = RegisteredTagStore.getRegisteredTagCount() + 1;
				final String defaultName = getString(R.string.name_tag_default, ordinal);

				// 新規タグのネーミングダイアログを開く
				InputTextDialogFragment.newInstance(getString(R.string.fragment_setting_managetag_title_makename), defaultName).show(getSupportFragmentManager(), "TAG_DIALOG_NAME");
			} else {
				// 既存タグの設定変更
				tagData.setPayload(pendingTagId);
				// Returns before setText because the activity is already finishing.
				finishWithResult(tagData);
				return;
			}
			break;
		case 3:
			guideString = getString(R.string.fragment_init_registtag_wrong_text);
			break;
		}
		// Step values outside 0 to 3 set null text.
		guideText.setText(guideString);
	}

	/**
	 * NfcAdapterの初期化
	 * 
	 */
	final void initNfcAdapter() {
		// 起動しているアクティビティのフォアグランドディスパッチを解除
		disableNfcDispatch();

		// disableNfcDispatch always leaves nfcAdapter null, so this always fetches a fresh
		// adapter.
		if (nfcAdapter == null) {
			nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
			if (nfcAdapter == null) {
				// 取得できなかった場合は再取得
				nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
			}
		}
	}

	/**
	 * フォアグランドディスパッチの解除
	 * 
	 */
	private void disableNfcDispatch() {
		boolean result = false;
		int tryCount = 0;
		// A null adapter makes the disable call throw, which is caught and leads to a second
		// lookup. The loop ends when a disable call completes or on the 20th pass, e.g. on a
		// device with no NFC adapter.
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

			// Every pass drops the adapter, so callers must fetch it again before use.
			nfcAdapter = null;
			if (tryCount >= 20) {
				result = true;
			}
		} while (result == false);
	}

	/**
	 * NFC有効化のリクエストのスケジュリング
	 * 
	 */
	final void scheduleNfcRestart() {
		if (handler != null) {
			// Retries after 500 ms on the main looper.
			handler.postDelayed(restartScanTask, 500L);
		}
	}

	@Override
	public final void onDialogResult(final BaseDialogFragment dialog,
			final String tag, final int button, final Object data) {
		if (tag != null) {
			if (tag.equals("TAG_DIALOG_NAME")) {
				// RESULT_SELECTED is handled as OK and RESULT_CANCEL as cancel. Cancel restarts from
				// the initial guide with no pending ID.
				if (button == RESULT_SELECTED) {
					// Null or non-String data does nothing, and the activity stays open.
					if (data != null && data instanceof String) {
						// 新規タグのネーミングダイアログでOKが押された場合のタグ登録完了処理
						tagData = new PurchaseInfo((String) data, pendingTagId);
						// 登録されたタグの情報をExtraに保存し、呼び出し元に返す
						finishWithResult(tagData);
					}
				} else if (button == RESULT_CANCEL) {
					// 新規タグのネーミングダイアログでキャンセルが押された場合のタグ再登録処理。 初回ガイドへ戻る。
					pendingTagId = null;
					// Back at step 0 the next read starts a fresh double read.
					showGuide(0);
				}
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Closes the activity when returning from request 1 with NFC still off.
		if (requestCode == 1 && NfcUtils.isNfcEnabled(getApplicationContext()) == false) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_initsetting_registtag);

		/**
		 * 各種ウィジェットの参照取得
		 */
		guideText = (TextView) findViewById(R.id.textViewGuide);
		findViewById(R.id.buttonNext).setVisibility(View.GONE);

		/**
		 * メインアクティビティから渡された情報を取得し、タグの設定変更か新規登録かを識別
		 */
		final Intent intent = getIntent();
		// Null for a new tag; for an edit it receives the new ID at step 2.
		tagData = (PurchaseInfo) intent.getSerializableExtra("BUNDLE_KEY_TAGDATA");
		tagIndex = intent.getIntExtra("BUNDLE_KEY_TAGINDEX", -1);
		if (tagIndex == -1) {
			getSupportActionBar().setTitle(R.string.actionbar_title_registtag);
		} else {
			getSupportActionBar().setTitle(R.string.actionbar_title_changetag);
		}

		// Saved values override the intent's, and the step defaults to 0.
		if (savedInstanceState != null) {
			/**
			 * 画面回転などの処理
			 */
			final PurchaseInfo sTagData = (PurchaseInfo) savedInstanceState.getSerializable("SAVEINSTANCE_KEY_TAGDATA");
			if (sTagData != null) {
				tagData = sTagData;
			}
			tagIndex = savedInstanceState.getInt("SAVEINSTANCE_KEY_TAGINDEX", tagIndex);
			guideStep = savedInstanceState.getInt("SAVEINSTANCE_KEY_GUIDE", 0);
			pendingTagId = savedInstanceState.getString("SAVEINSTANCE_KEY_TEMPIDM", null);
		}
		// Restoring at step 2 runs that step's action again.
		showGuide(guideStep);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return false;
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		final String action = intent.getAction();
		// Any of the three NFC discovery actions counts as a touch.
		if (action != null && (action.equals(NfcAdapter.ACTION_TAG_DISCOVERED) || action.equals(NfcAdapter.ACTION_TECH_DISCOVERED) || action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED))) {
			// NFCタグがタッチされたので
			final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Short pulse on touch; a longer 200 ms pulse follows only when a usable ID was read.
			vibrator.vibrate(50);

			// idmを取得
			final String idm = NfcUtils.getTagIdHex(intent);
			if (idm != null && idm.length() > 0) {
				// ガイド画面に応じた処理を実行
				switch (guideStep) {
				case 1:
					/**
					 * 2度読み取りを促すガイド
					 */
					if (pendingTagId.equals(idm)) {
						// 一致
						showGuide(2);
					} else {
						// 不一致
						showGuide(3);
					}
					break;
				case 0:
				case 3:
					/**
					 * 初期ガイド
					 */
					pendingTagId = idm;
					showGuide(1);
					break;
				}
				vibrator.vibrate(200);

			} else {
				// 読み取り失敗
				Toast.makeText(getApplicationContext(), R.string.fragment_init_registtag_failedread_text, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}

	/**
	 * フォアグランドディスパッチの解除
	 */
	@Override
	protected void onPause() {
		// 再度のフォアグランドディスパッチの取得要求を排除し、フォアグランドディスパッチを解除して一時停止
		if (handler != null) {
			// Stops a scheduled retry from re-enabling dispatch while paused.
			handler.removeCallbacks(restartScanTask);
		}
		disableNfcDispatch();
		super.onPause();
	}

	/**
	 * フォアグランドディスパッチの設定
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Shows the action bar with the up arrow, handled as finish in onOptionsItemSelected.
		final android.support.v7.app.ActionBar bar = getSupportActionBar();
		bar.show();
		bar.setDisplayHomeAsUpEnabled(true);

		// NfcAdapterのインスタンスを取得
		initNfcAdapter();

		if (nfcAdapter != null) {
			// NfcAdapterが取得できた場合は、フォアグランドディスパッチの設定を行う
			if (nfcAdapter.isEnabled() == false) {
				// NFCが有効でない場合(NFCを切っている場合など)は、ユーザーに通知する
				Toast.makeText(getApplicationContext(), R.string.alert_disabled_nfc, Toast.LENGTH_LONG).show();

				// NFC設定画面を開く
				NfcUtils.openNfcSettingsForResult(this);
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
							NfcUtils.openNfcSettingsForResult(this);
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

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Keys match those read back in onCreate.
		outState.putInt("SAVEINSTANCE_KEY_TAGINDEX", tagIndex);
		if (tagData != null) {
			outState.putSerializable("SAVEINSTANCE_KEY_TAGDATA", tagData);
		}
		outState.putInt("SAVEINSTANCE_KEY_GUIDE", guideStep);
		outState.putString("SAVEINSTANCE_KEY_TEMPIDM", pendingTagId);
		super.onSaveInstanceState(outState);
	}
}
