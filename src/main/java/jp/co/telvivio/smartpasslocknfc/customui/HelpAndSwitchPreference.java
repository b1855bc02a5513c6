/*
 * A SwitchPreference whose widget row, taken from preference_help_switch, holds a switch and a
 * help button. onBindView copies the stored checked state into the switch and wires both views to
 * listeners in this package. HelpSwitchCheckListener sends toggles through callChangeListener and
 * setChecked. HelpButtonClickListener passes clicks to the listener stored by
 * setHelpClickListener.
 */
package jp.co.telvivio.smartpasslocknfc.customui;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.telvivio.smartpasslocknfc.R;

/** リスト中のスイッチ（チェックボタン付きテキスト）およびヘルプボタン付きの管理クラス */
public class HelpAndSwitchPreference extends SwitchPreference {
	
    /** ヘルプボタンクリック時の Listener */
    View.OnClickListener helpClickListener;

    /**
     * コンストラクタ
     * @param context Context
     */
    public HelpAndSwitchPreference(Context context) {
        this(context, null);
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param attrs AttributeSet
     */
    public HelpAndSwitchPreference(Context context, AttributeSet attrs) {
        // The two-argument form falls back to the platform switch preference style attribute.
        this(context, attrs, android.R.attr.switchPreferenceStyle);
    }

    /** ヘルプボタン押下時のリスナー */
    private View.OnClickListener helpButtonListener = new HelpButtonClickListener(this);

    /** チェック変更時のリスナー */
    private CompoundButton.OnCheckedChangeListener switchCheckedListener = new HelpSwitchCheckListener(this);

    /**
     * コンストラクタ
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle インフレート後の View のスタイルを上書きする、デフォルトのスタイル
     */
    public HelpAndSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setWidgetLayoutResource(R.layout.preference_help_switch);
    }
    
    /**
     * ヘルプボタン押下時の Listner 設定
     * @param listener リスナー
     */
    public final void setHelpClickListener(View.OnClickListener listener) {
    	// Can be set or replaced at any time, even after binding, because the help button listener
    	// reads this field on each click; null makes clicks do nothing.
    	this.helpClickListener = listener;
    }

    /**
     * このメソッドを継承することで、リスト中のスイッチ（チェックボタン付きテキスト）の表示をカスタムできる。
     * @param view The Preference layout view
     */
    @Override
    protected void onBindView(View view) {

        super.onBindView(view);

        // Both views are cast without checks, so the widget layout must provide a CheckBox with id
        // switchButton and an ImageButton with id imageButtonHelp.
        CheckBox switchButton = (CheckBox) view.findViewById(R.id.switchButton);
        ImageButton helpButton = (ImageButton) view.findViewById(R.id.imageButtonHelp);

        // This runs on every bind, since a reused row may show another state.
        switchButton.setChecked(this.isChecked());
        switchButton.setOnCheckedChangeListener(this.switchCheckedListener);

        helpButton.setOnClickListener(this.helpButtonListener);

        // タイトルを複数行に対応。
        TextView text = (TextView) view.findViewById(android.R.id.title);
        if(text != null) {
            text.setSingleLine(false);
        }
    }

    /**
     * スイッチのリスナーから呼べるよう、このパッケージに公開する
     * @param newValue 新しい値
     * @return 値を反映してよい場合は true
     */
    @Override
    protected boolean callChangeListener(Object newValue) {
        // The override only widens access for HelpSwitchCheckListener; the behaviour is the same.
        return super.callChangeListener(newValue);
    }
}
