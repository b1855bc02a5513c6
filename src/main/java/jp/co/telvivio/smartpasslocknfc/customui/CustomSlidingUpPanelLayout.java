/*
 * Extends the library's SlidingUpPanelLayout so that an exception thrown while measuring does not
 * escape the view.
 */
package jp.co.telvivio.smartpasslocknfc.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/** スライドするペインのカスタム */
public class CustomSlidingUpPanelLayout extends SlidingUpPanelLayout {
    public CustomSlidingUpPanelLayout(Context context) {
        super(context);
    }

    public CustomSlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** サイズの変更や、スライディングペインやメインペインの配置をする */
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// 計測中の例外は補足する
        try {
        	// When measuring throws, the view takes exactly the sizes inside the measure specs,
        	// e.g. an AT_MOST 1080 width spec gives a width of 1080, and layout goes on.
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	} catch (Exception e) {
    		// 通常サイズの計算は無視し、指定されたサイズで設定
    		super.setMeasuredDimension(
    				View.MeasureSpec.getSize(widthMeasureSpec),
    				View.MeasureSpec.getSize(heightMeasureSpec)
    			);
    	}
	}

}
