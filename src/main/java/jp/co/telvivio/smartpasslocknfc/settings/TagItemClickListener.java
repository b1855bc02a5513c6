/*
 * Handles a tap on a tag row in one of two modes. In selection mode, the ListView's
 * multiple-choice mode has already toggled the row's checked state. The listener then ends the
 * mode if no row is left checked; otherwise it updates the mode title with the count, shows the
 * delete item, and copies the row's new state into its checkbox. Outside selection mode it
 * converts the row to a store index, records it in selectedPosition, and opens a list dialog
 * offering re-register, rename and delete, whose answer returns to
 * NfcTagListFragment.onDialogResult under REQUESTCODE_SHOWDETAIL.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;

import jp.co.telvivio.smartpasslocknfc.R;
import jp.co.telvivio.smartpasslocknfc.dialog.ListDialogFragment;
import jp.co.telvivio.smartpasslocknfc.nfctag.PurchaseInfo;
import jp.co.telvivio.smartpasslocknfc.utility.RegisteredTagStore;

final class TagItemClickListener implements AdapterView.OnItemClickListener {
    //========================================================
    //  Fields
    //========================================================
    final NfcTagListFragment fragment;

    //========================================================
    //  Constructors
    //========================================================
    TagItemClickListener(NfcTagListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    //========================================================
    //  Methods
    //========================================================
    @Override
    public final void onItemClick(@SuppressWarnings("rawtypes") AdapterView parent, View view, int position, long id) {
        if(fragment.actionMode != null) {
            int checked = fragment.listView.getCheckedItemCount();
            // Unchecking the last row ends selection mode, and actionMode is cleared here as well.
            if(checked == 0) {
                if(fragment.actionMode != null) {
                    fragment.actionMode.finish();
                    fragment.actionMode = null;
                }
            } else {
                if(fragment.actionMode != null) {
                    String title = (checked == 0) ? fragment.getString(R.string.fragment_setting_managetag_actionmode_select_count_zero) :
                                                    fragment.getString(R.string.fragment_setting_managetag_actionmode_select_count, Integer.valueOf(checked));
                    fragment.actionMode.setTitle(title);
                }
                if(fragment.selectionDeleteItem != null) {
                    fragment.selectionDeleteItem.setVisible(checked != 0);
                }
                // The row's own checkbox is synced from the list's checked positions; rows whose
                // tag is not a TagViewHolder are left as they are.
                SparseBooleanArray array = fragment.listView.getCheckedItemPositions();
                boolean value = array.get(position, false);
                Object target = view.getTag();
                if(target instanceof TagViewHolder) {
                    TagViewHolder holder = (TagViewHolder)target;
                    holder.checkBox.setChecked(value);
                }
            }
        } else {
            // Rows show the store in reverse order, so with 3 tags, row 0 is store index 2 and row
            // 2 is store index 0.
            fragment.selectedPosition = (RegisteredTagStore.getRegisteredTagCount() - position - 1);
            PurchaseInfo taginfo = RegisteredTagStore.getRegisteredTag(fragment.selectedPosition);
            // The dialog is titled with the tag's sku, and the option order here fixes the indices
            // 0, 1 and 2 used in onDialogResult.
            ListDialogFragment dialog = ListDialogFragment.newInstance(taginfo.getSku(),
                                                                       new String[]{fragment.getString(R.string.fragment_setting_managetag_reregist),
                                                                                    fragment.getString(R.string.fragment_setting_managetag_changename),
                                                                                    fragment.getString(R.string.fragment_setting_managetag_deletetag)});
            dialog.showWithTarget(fragment.getFragmentManager(), fragment, NfcTagListFragment.REQUESTCODE_SHOWDETAIL);
        }
    }
}
