package jp.co.telvivio.smartpasslocknfc.customui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.telvivio.smartpasslocknfc.R;

/** ヘルプボタンつきのPreference */
public class HelpPreference extends Preference {

	/** ヘルプボタンクリック時の Listener */
	View.OnClickListener helpClickListener;

	/**
	 * コンストラクタ
	 * @param context Context
	 */
	public HelpPreference(Context context) {
		this(context, null);
	}

	/**
	 * コンストラクタ
	 * @param context Context
	 * @param attrs AttributeSet
	 */
	public HelpPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.preferenceStyle);
	}

	/** ヘルプボタン押下時のリスナー */
	private View.OnClickListener helpButtonListener = new HelpPreferenceClickListener(this);

	/**
	 * コンストラクタ
	 * @param context Context
	 * @param attrs AttributeSet
	 * @param defStyle インフレート後の View のスタイルを上書きする、デフォルトのスタイル
	 */
	public HelpPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setWidgetLayoutResource(R.layout.preference_help);
	}

	/**
	 * ヘルプボタン押下時の Listner 設定
	 * @param listener リスナー
	 */
	public final void setHelpClickListener(View.OnClickListener listener) {
		this.helpClickListener = listener;
	}

	/**
	 * このメソッドを継承することで、リスト中の表示をカスタムできる。
	 * @param view The Preference layout view
	 */
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		ImageButton helpButton = (ImageButton) view.findViewById(R.id.imageButtonHelp);

		helpButton.setOnClickListener(this.helpButtonListener);

		TextView text = (TextView) view.findViewById(android.R.id.title);
		if(text != null) {
			text.setSingleLine(false);
		}
	}
}
