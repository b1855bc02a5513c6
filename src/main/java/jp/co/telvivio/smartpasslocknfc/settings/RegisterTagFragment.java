/*
 * Registers an NFC tag by having the user touch it twice. handleTag receives each NFC intent and
 * drives a four-state machine. A first read stores the tag id and asks for confirmation, a
 * matching second read saves the tag and enables the next button, and a different second read
 * shows an error and waits for a new first read. goNext continues the setup flow in init mode and
 * pops the back stack otherwise; in init mode, onViewCreated skips the screen when a tag is
 * already stored.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.telvivio.smartpasslocknfc.R;
import jp.co.telvivio.smartpasslocknfc.nfctag.PurchaseInfo;
import jp.co.telvivio.smartpasslocknfc.utility.NfcUtils;
import jp.co.telvivio.smartpasslocknfc.utility.RegisteredTagStore;
import jp.co.telvivio.smartpasslocknfc.utility.ViewUtils;

public class RegisterTagFragment extends BaseFragment {

	public static String TAG = RegisterTagFragment.class.getName();

	private final View.OnClickListener nextClickListener=new RegisterTagClickListener(
			this);

	private TextView guideText;
	private Button nextButton;

	/**
	 * Only STATE_COMPLETE enables the next button; every other state leaves it disabled and shows
	 * its own guide text.
	 */
	private static final int STATE_INITIAL = 0;
	private static final int STATE_CONFIRM = 1;
	private static final int STATE_COMPLETE = 2;
	private static final int STATE_WRONG = 3;

	private int state;
	/**
	 * True when built by newInstance; a missing KEY_INITMODE argument reads as false.
	 */
	private boolean initMode;

	/**
	 * Id from the first touch, null until a tag is read; onResume uses this to decide whether to
	 * reset the state.
	 */
	private String registeredTagId;

	private void setState(int state) {
		this.state = state;

		String text = null;
		this.nextButton.setEnabled(false);
		switch (this.state) {
		case STATE_INITIAL:
			text = this
					.getString(R.string.fragment_init_registtag_initial_text);
			break;

		case STATE_CONFIRM:
			text = this
					.getString(R.string.fragment_init_registtag_confirm_text);
			break;

		case STATE_COMPLETE:
			text = this
					.getString(R.string.fragment_init_registtag_complete_text);
			nextButton.setEnabled(true);
			break;

		case STATE_WRONG:
			text = this
					.getString(R.string.fragment_init_registtag_wrong_text);
			break;

		default:
			break;
		}

		this.guideText.setText(text);
	}

	public static RegisterTagFragment newInstance() {
		RegisterTagFragment fragment = new RegisterTagFragment();

		Bundle args = new Bundle();
		args.putBoolean("KEY_INITMODE", true);
		fragment.setArguments(args);

		return fragment;
	}

	final void goNext() {

		// タグ登録完了
		if (this.initMode) {
			// 基本設定時 リンクランチャー設定画面に移動
			SelectLinkFragment fragment = SelectLinkFragment
					.newInstance();
			BaseFragment.showFragment(getFragmentManager(), fragment, false);
		} else {
			// 設定時 登録完了したので前の画面に戻る
			getFragmentManager().popBackStack();
		}

	}

	@Override
	public final String getFragmentTag() {
		return RegisterTagFragment.TAG;
	}

	public final void handleTag(Intent intent) {
		String action = intent.getAction();
		// Intents with no action are ignored before any vibration.
		if (action == null) {
			return;
		}

		if (action.equals(NfcAdapter.ACTION_TAG_DISCOVERED)
				|| action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)
				|| action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) {

			Vibrator vibrator = (Vibrator) getActivity().getSystemService(
					Context.VIBRATOR_SERVICE);
			// This 50 ms pulse fires on every NFC discovery, even when no id can be read; a 200 ms
			// pulse follows a usable read.
			vibrator.vibrate(50);

			// NFCのタグIDを読み取る
			String tagid = NfcUtils.getTagIdHex(intent);

			// Example: A then A saves A. A then B shows the error, after which B becomes the new
			// first touch and a further B saves it. In STATE_COMPLETE no branch matches, so
			// further touches only vibrate.
			if (tagid != null && tagid.length() > 0) {
				if (this.state == STATE_INITIAL || this.state == STATE_WRONG) {
					this.registeredTagId = tagid;
					this.setState(STATE_CONFIRM);

				} else if (this.state == STATE_CONFIRM) {
					if (this.registeredTagId.equals(tagid)) {

						// Stored under the default initial tag name from resources, together with
						// the tag's hex id.
						RegisteredTagStore.addRegisteredTag(new PurchaseInfo(
								this.getString(R.string.name_tag_initial),
								tagid));

						this.setState(STATE_COMPLETE);

					} else {
						this.setState(STATE_WRONG);
					}
				}
				vibrator.vibrate(200);
			} else {
				Toast.makeText(
						this.getActivity(),
						this.getString(R.string.fragment_init_registtag_failedread_text),
						Toast.LENGTH_SHORT).show();

			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_initsetting_registtag,
				container, false);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();

		// After the first read registeredTagId stays set, so resuming does not reset the state.
		// When onViewCreated skipped to the next step, there are no views to set.
		if (this.registeredTagId == null && this.nextButton != null) {
			// １回目タグのタッチ待機中
			this.setState(STATE_INITIAL);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle args = this.getArguments();
		this.initMode = args.getBoolean("KEY_INITMODE", false);

		// In settings mode the screen always shows, so further tags can be added alongside the
		// stored ones.
		if (this.initMode && RegisteredTagStore.getRegisteredTagCount() > 0) {
			// すでにタグの登録が行われている場合はスキップ
			this.goNext();

		} else {

			ViewUtils.setSplittingEnabledRecursively(view, false);

			// ガイドメッセージView
			this.guideText = (TextView) view.findViewById(R.id.textViewGuide);

			// 次へボタン
			this.nextButton = (Button) view.findViewById(R.id.buttonNext);
			this.nextButton.setOnClickListener(this.nextClickListener);

		}
	}
}
