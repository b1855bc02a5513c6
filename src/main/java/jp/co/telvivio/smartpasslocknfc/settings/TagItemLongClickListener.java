/*
 * Handles a long press on a tag row. Outside selection mode it makes rows checkable, checks the
 * pressed row and starts selection mode, so the mode opens with one tag selected. Inside selection
 * mode it does not toggle the row: it ends the mode when nothing is checked. Otherwise it
 * refreshes the title and delete item from the checked count and syncs the row's checkbox with its
 * current state.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.co.telvivio.smartpasslocknfc.R;

final class TagItemLongClickListener implements AdapterView.OnItemLongClickListener {
    //========================================================
    //  Fields
    //========================================================
    final NfcTagListFragment fragment;

    //========================================================
    //  Constructors
    //========================================================
    TagItemLongClickListener(NfcTagListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    //========================================================
    //  Methods
    //========================================================
    @Override
    public final boolean onItemLongClick(@SuppressWarnings("rawtypes") AdapterView parent, View view, int position, @SuppressWarnings("unused") long id) {
        boolean result = true;
        if(fragment.actionMode == null) {
            // Choice mode and the check are set before startActionMode, so onPrepareActionMode
            // already counts one checked row and shows the delete item.
            fragment.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            fragment.listView.setItemChecked(position, true);
            fragment.startActionMode();
        } else {
            int checked = fragment.listView.getCheckedItemCount();
            // With no checked rows left, the mode is finished and actionMode is cleared.
            if(checked == 0) {
                if(fragment.actionMode != null) {
                    fragment.actionMode.finish();
                    fragment.actionMode = null;
                }
            } else {
                // False reports the long press as not consumed when rows stay checked; every other
                // path returns true.
                result = false;
                if(fragment.actionMode != null) {
                    String title = (checked == 0) ? fragment.getString(R.string.fragment_setting_managetag_actionmode_select_count_zero) :
                                                    fragment.getString(R.string.fragment_setting_managetag_actionmode_select_count, Integer.valueOf(checked));
                    fragment.actionMode.setTitle(title);
                }
                if(fragment.selectionDeleteItem != null) {
                    fragment.selectionDeleteItem.setVisible(checked != 0);
                }
                // Reads the row's current checked state and copies it to the row's checkbox if the
                // row carries a TagViewHolder.
                SparseBooleanArray array = fragment.listView.getCheckedItemPositions();
                boolean value = array.get(position, false);
                Object target = view.getTag();
                if(target instanceof TagViewHolder) {
                    TagViewHolder holder = (TagViewHolder)target;
                    holder.checkBox.setChecked(value);
                }
            }
        }
        return result;
    }
}
