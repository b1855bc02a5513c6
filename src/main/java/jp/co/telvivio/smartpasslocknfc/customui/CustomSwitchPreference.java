/*
 * A SwitchPreference that draws its own switch widget from preference_customswitch and lets its
 * title wrap. Each time the row view is bound, onBindView copies the preference's checked state
 * into the widget and attaches a CustomSwitchCheckListener, which calls back into
 * callChangeListener and setChecked. callChangeListener is overridden only to make it reachable
 * from that listener in this package.
 */
package jp.co.telvivio.smartpasslocknfc.customui;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import jp.co.telvivio.smartpasslocknfc.R;

/** カスタムスイッチの管理クラス */
public class CustomSwitchPreference extends SwitchPreference {

    /**
     * コンストラクタ
     * @param context Context
     */
    public CustomSwitchPreference(Context context) {
        this(context, null);
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param attrs AttributeSet
     */
    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        // The two-argument form falls back to the platform switch preference style attribute.
        this(context, attrs, android.R.attr.switchPreferenceStyle);
    }

    /** チェック変更時のリスナー */
    private CompoundButton.OnCheckedChangeListener checkedListener =
        new CustomSwitchCheckListener(this);

    /**
     * コンストラクタ
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle インフレート後の View のスタイルを上書きする、デフォルトのスタイル
     */
    public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Swaps in the custom widget layout, whose switchButton view is wired up in onBindView.
        this.setWidgetLayoutResource(R.layout.preference_customswitch);
    }

    /**
     * このメソッドを継承することで、リスト中のスイッチ（チェックボタン付きテキスト）の表示をカスタムできる。
     * @param view The Preference layout view
     */
    @Override
    protected void onBindView(View view) {

        super.onBindView(view);

        // Rows can be reused, so the checked state and listener are set again on every bind; a
        // missing view, or one that is not a CompoundButton, is skipped.
        View checkableView = view.findViewById(R.id.switchButton);
        if ((checkableView != null)
            && (checkableView instanceof CompoundButton)) {

            CompoundButton switchButton = (CompoundButton) checkableView;

            switchButton.setChecked(isChecked());
            switchButton.setOnCheckedChangeListener(checkedListener);
        }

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
        // The override only widens access for CustomSwitchCheckListener; the behaviour is the
        // same.
        return super.callChangeListener(newValue);
    }
}
