/*
 * Wraps one drawable in a single-layer LayerDrawable that follows the view's state: it darkens the
 * image while enabled and pressed, fades it while disabled, and shows it fully opaque otherwise.
 * Because isStateful returns true, the framework passes state changes to onStateChange, which
 * chooses the filter and alpha and then redraws.
 */
package jp.co.telvivio.smartpasslocknfc.customui;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * プレス時にTintを設定するレイヤーDrawable。
 * 
 * タッチの状態を判定し、押下時、その他においてTintと透過度を変更する。
 */
public final class PressTintDrawable extends LayerDrawable {

	/** 利用者 */
	final IosImageButton owner;
	
    /**
     * Multiplies each colour channel by 0x88 out of 0xFF, about 53%, so pressed images look
     * darker.
     */
    protected ColorFilter tintFilter = new LightingColorFilter(0xFF888888, 0x000001);
    /**
     * Alpha out of 255 used while disabled, about 39% opacity.
     */
    protected int dimAlpha = 100;
    protected int fullAlpha = 255;

    public PressTintDrawable(IosImageButton owner, Drawable d) {
        super(new Drawable[]{d});
        
        this.owner = owner;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] states) {

        // states配列からのステータス取得用フラグ
        boolean enabled = false;
        boolean pressed = false;

        // ステータスがすべてのループを回して検出
        for (int state : states) {
            if (state == android.R.attr.state_enabled) {
            	enabled = true;
            } else if (state == android.R.attr.state_pressed) {
            	pressed = true;
            }
        }

        // 他と状態を共有しないよう mutate する
        this.mutate();
        // Pressed tinting applies only while enabled; a disabled view is dimmed even when pressed,
        // e.g. a state set of just {pressed} gives the dim alpha.
        if (enabled && pressed) {
            this.setColorFilter(tintFilter);
        } else if (!enabled) {
            this.setColorFilter(null);
            this.setAlpha(dimAlpha);
        } else {
            this.setColorFilter(null);
            this.setAlpha(fullAlpha);
        }
        // 無効にして再描画（ステータス変更時に）
        this.invalidateSelf();
        return super.onStateChange(states);
    }

}
