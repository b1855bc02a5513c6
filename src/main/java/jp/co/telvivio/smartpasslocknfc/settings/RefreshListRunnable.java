/*
 * Posted to the list by TagSelectionModeCallback when selection mode ends; it turns off row
 * checking and then redraws the rows.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.widget.ListView;

final class RefreshListRunnable implements Runnable {
    final TagSelectionModeCallback callback;

    RefreshListRunnable(TagSelectionModeCallback callback) {
        super();

        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.fragment.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        callback.fragment.refreshList();
    }
}
