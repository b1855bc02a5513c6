/*
 * Walks the view tree depth-first: it sets motion-event splitting on the given view if that view
 * is a group, then on each descendant group; plain views are left unchanged.
 */
package jp.co.telvivio.smartpasslocknfc.utility;

import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {
    /**
     * 指定View以下のすべての ViewGroup で、タッチイベントの分割（マルチタッチの同時操作）を設定する。
     */
    public static void setSplittingEnabledRecursively(View view, boolean enabled) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.setMotionEventSplittingEnabled(enabled);
            for (int i = 0; i < group.getChildCount(); i++) {
                setSplittingEnabledRecursively(group.getChildAt(i), enabled);
            }
        }
    }
}
