package jp.co.telvivio.smartpasslocknfc.customui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** 押下時・無効時に見た目を変える ImageButton */
public class IosImageButton extends ImageButton {

    public IosImageButton(Context context) {
        super(context);
    }

    public IosImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IosImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 背景Drawableを設定する。
     * @param bg 背景Drawable
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable bg) {

        if(bg != null) {
            // 状態に応じて見た目を変えるレイヤードDrawableに設定する
            bg = new PressTintDrawable(this, bg);
            super.setBackgroundDrawable(bg);
        } else {
            super.setBackgroundDrawable(null);
        }
    }

    /**
     * この View 内での Drawable を設定する。
     * @param drawable Drawable
     */
    @Override
    public void setImageDrawable(Drawable drawable) {

        if(drawable != null) {
            // 状態に応じて見た目を変えるレイヤードDrawableに設定する
            drawable = new PressTintDrawable(this, drawable);
            super.setImageDrawable(drawable);
        } else {
            super.setImageDrawable(drawable);
        }
    }
    
    /**
     * Set a drawable as the content of this ImageView.
     * @param resId the resource identifier of the drawable
     */
    @Override
	public void setImageResource(int resId) {
        if (resId > 0) {
			Drawable d = this.getContext().getResources().getDrawable(resId);
			this.setImageDrawable(d);
        } else {
			super.setImageResource(resId);
        }
	}
}
