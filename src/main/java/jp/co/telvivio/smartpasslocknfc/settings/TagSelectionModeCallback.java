/*
 * Runs the selection mode used to delete several tags at once. Creating the mode stores it and its
 * delete menu item in the fragment, and preparing it sets the title from the checked count and
 * shows the delete item only when something is checked. Pressing delete converts the checked rows
 * to store indices in selectedPositions and shows a confirmation.
 * NfcTagListFragment.onDialogResult handles the answer under REQUESTCODE_DELETESELECTED, which is
 * where the tags are actually removed. Destroying the mode clears the fragment's fields and row
 * checks, then posts RefreshListRunnable to leave multiple-choice mode and redraw the list.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;

import jp.co.telvivio.smartpasslocknfc.R;
import jp.co.telvivio.smartpasslocknfc.dialog.MessageDialog;
import jp.co.telvivio.smartpasslocknfc.utility.RegisteredTagStore;

final class TagSelectionModeCallback implements android.support.v7.view.ActionMode.Callback {
    //========================================================
    //  Fields
    //========================================================
    final NfcTagListFragment fragment;

    //========================================================
    //  Constructors
    //========================================================
    TagSelectionModeCallback(NfcTagListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    //========================================================
    //  Methods of ActionMode.Callback
    //========================================================
    @Override
    public final boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
        // Storing the mode here is what marks selection mode as active for the click listeners and
        // for NfcTagListFragment.startActionMode.
        fragment.actionMode = mode;
        MenuInflater inflater = fragment.getActivity().getMenuInflater();
        inflater.inflate(R.menu.setting_nfctaglist_selectionmode, menu);
        // The first item of the selection menu is treated as the delete item.
        if(menu.size() > 0)
            fragment.selectionDeleteItem = menu.getItem(0);
        // Redraws the rows so they reflect the new mode.
        fragment.refreshList();
        return true;
    }

    @Override
    public final boolean onActionItemClicked(@SuppressWarnings("unused") android.support.v7.view.ActionMode mode, MenuItem item) {
        boolean result = true;
        switch(item.getItemId()) {
        case R.id.action_delete: {
            SparseBooleanArray booleans = fragment.listView.getCheckedItemPositions();
            // Nothing happens if no row has ever been checked.
            if(booleans != null && booleans.size() != 0) {
                fragment.selectedPositions = new ArrayList();
                final int count = booleans.size();
                final int toatal = RegisteredTagStore.getRegisteredTagCount();
                // The array can keep false entries for rows that were unchecked, so only true
                // values are taken. Rows are in reverse store order: with 4 tags and rows 0 and 2
                // checked, selectedPositions becomes [3, 1].
                for(int i = 0; i < count; i++) {
                    int position = booleans.keyAt(i);
                    if(booleans.valueAt(i)) {
                        fragment.selectedPositions.add(Integer.valueOf(toatal - position - 1));
                    }
                }
                String message = fragment.getString(R.string.fragment_setting_managetag_message_confirmdelete);
                MessageDialog dialog = MessageDialog.newInstance(message);
                dialog.showWithTarget(fragment.getFragmentManager(), fragment, NfcTagListFragment.REQUESTCODE_DELETESELECTED);
            }
        } break;
        // Unknown menu items are reported as unhandled.
        default: result = false;
        }
        return result;
    }

    @Override
    public final boolean onPrepareActionMode(@SuppressWarnings("unused") android.support.v7.view.ActionMode mode, @SuppressWarnings("unused") Menu menu) {
        // With 0 checked, the zero-count title is shown and delete is hidden; with 2 checked, the
        // count title is filled with 2 and delete is shown.
        int checked = fragment.listView.getCheckedItemCount();
        if(fragment.actionMode != null) {
            String title = (checked == 0) ? fragment.getString(R.string.fragment_setting_managetag_actionmode_select_count_zero) :
                                            fragment.getString(R.string.fragment_setting_managetag_actionmode_select_count, Integer.valueOf(checked));
            fragment.actionMode.setTitle(title);
        }
        if(fragment.selectionDeleteItem != null) {
            fragment.selectionDeleteItem.setVisible(checked != 0);
        }
        return true;
    }

    @Override
    public final void onDestroyActionMode(@SuppressWarnings("unused") android.support.v7.view.ActionMode mode) {
        // Clearing both fields first returns the click listeners to normal mode and stops them
        // from touching the menu of the ended mode.
        fragment.selectionDeleteItem = null;
        fragment.actionMode = null;
        if(fragment.listView != null) {
            SparseBooleanArray booleans = fragment.listView.getCheckedItemPositions();
            if(booleans != null) {
                final int count = booleans.size();
                // Unchecks each checked row, and clearChoices then drops any remaining choice
                // state.
                for(int i = 0; i < count; i++) {
                    int position = booleans.keyAt(i);
                    if(booleans.valueAt(i)) {
                        fragment.listView.setItemChecked(position, false);
                    }
                }
                fragment.listView.clearChoices();
            }
        }
        // Posted rather than run directly, so the choice-mode reset and the redraw happen after
        // the current teardown finishes.
        fragment.listView.post(new RefreshListRunnable(this));
    }
}
