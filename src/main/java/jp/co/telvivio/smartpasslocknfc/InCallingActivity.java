/*
 * Shows a lock-screen layout while a call is in progress. It shows a clock and date refreshed by a
 * TIME_TICK receiver registered only while resumed, the wallpaper as background, and either a lock
 * ring or a pattern button chosen by the temporary-watch preference. A local receiver for a close
 * action and a call-state listener on TelephonyManager are both set up in onCreate and removed in
 * onDestroy. callingView starts invisible, and from KitKat on onResume shows it whenever the call
 * state is not idle.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Calendar;
import java.util.Locale;

import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;

/**
 * ロックスクリーンアクティビティ
 */
public class InCallingActivity extends android.support.v7.app.AppCompatActivity {
	/**
	 * 着信状態監視
	 */
	private final PhoneStateListener callStateListener = new CallStateListener(this);
	/**
	 * Kept so onDestroy can stop the listener and onResume can read the call state.
	 */
	private TelephonyManager telephonyManager;
	/**
	 * Registered for the close action in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver closeReceiver = new FinishReceiver(this);

	/**
	 * Package-private so other classes in this package can reach it.
	 */
	ViewGroup callingView;
	private TextView clockText;
	private TextView dateText;
	private ImageView lockRing;
	private ImageButton patternButton;
	private SlidingUpPanelLayout slidingPanel;

	/**
	 * 日時の定時表示を行う
	 */
	final void updateClock() {
		// Locale.US only builds the Calendar; DateUtils formats with the device's settings.
		final Calendar now = Calendar.getInstance(Locale.US);
		if (clockText != null) {
			clockText.setText(DateUtils.formatDateTime(getApplicationContext(), now.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
		}
		if (dateText != null) {
			dateText.setText(DateUtils.formatDateTime(getApplicationContext(), now.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE));
		}
	}

	/**
	 * 日時の定時表示を行うレシーバ
	 */
	private final BroadcastReceiver timeTickReceiver = new TimeTickReceiver(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lockscreen);

		// ロックスクリーンクローズイベントを受け取るLocalBroadcastをセット
		LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(closeReceiver, new IntentFilter("jp.co.telvivio.smartpasslocknfc.ACTION_REQUEST_INCALLACTVITY_CLOSE"));

		/**
		 * 各種ウィジェットの参照取得
		 */
		clockText = (TextView) findViewById(R.id.textViewClock);
		dateText = (TextView) findViewById(R.id.textViewDate);
		lockRing = (ImageView) findViewById(R.id.imageViewLockRing);
		patternButton = (ImageButton) findViewById(R.id.imageButtonPattern);
		slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.slidingLayout);
		callingView = (ViewGroup) findViewById(R.id.viewGroupInCalling);

		// Hidden until a non-idle call state is seen.
		callingView.setVisibility(ViewGroup.INVISIBLE);

		// FontをRobotoに
		final Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "Roboto-Thin.ttf");
		clockText.setTypeface(font);
		final TextView arrowView = (TextView) findViewById(R.id.textViewArrow);
		arrowView.setTypeface(font);

		// 壁紙設定
		final ImageView wallpaperView = (ImageView) findViewById(R.id.imageViewWallPaper);
		final WallpaperManager manager = WallpaperManager.getInstance(getApplicationContext());
		final Drawable drawable = manager.getDrawable();
		// A null wallpaper leaves the layout's own image.
		if (drawable != null) {
			wallpaperView.setImageDrawable(drawable);
		}

		// Defaults to false, which shows the lock ring and hides the pattern button.
		if (LauncherPrefs.getBoolean("KEY_ENABLED_TEMPORARY_WATCH", false)) {
			lockRing.setVisibility(ImageView.GONE);
			patternButton.setVisibility(View.VISIBLE);
		} else {
			lockRing.setVisibility(ImageView.VISIBLE);
			patternButton.setVisibility(View.GONE);
		}

		// ロックをかける
		slidingPanel.hidePanel();

		// ソフトキーボード抑制
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 着信監視をセット
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state callbacks start here and run until onDestroy.
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// ロックスクリーンクローズイベントを受け取るLocalBroadcastを解除
		try {
			// Any exception from unregistering is ignored.
			LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(closeReceiver);
		} catch (final Exception e) {

		}
		// 着信監視を解除
		if (telephonyManager != null) {
			// LISTEN_NONE stops all callbacks to this listener.
			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is ignored.
		try {
			/**
			 * 時刻表示のためのレシーバを解除
			 */
			unregisterReceiver(timeTickReceiver);
		} catch (final IllegalArgumentException e) {

		}
		super.onPause();
	}

	@Override
	public void onResume() {
		// Updated right away because TIME_TICK only fires on the minute.
		super.onResume();

		// 日時を表示
		updateClock();

		/**
		 * 時刻表示のためのレシーバを登録
		 */
		registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

		if (callingView != null) {
			// Below KitKat the calling view keeps its current visibility.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// KitKat以上の場合のみ
				final int callState = telephonyManager.getCallState();
				if (callState == TelephonyManager.CALL_STATE_IDLE) {
					callingView.setVisibility(ViewGroup.INVISIBLE);
				} else {
					callingView.setVisibility(ViewGroup.VISIBLE);
				}
			}
		}
	}
}
