/*
 * Lists the registered NFC tags held by RegisteredTagStore and drives every change to them. It
 * handles adding a tag (up to a stored maximum), re-registering, renaming and deleting one tag,
 * and deleting several at once in a selection mode. The helper listener classes share this
 * fragment's package-private fields: selectedPosition holds the store index of the tag being acted
 * on (-1 when adding), selectedPositions holds the store indices picked for batch delete, and
 * actionMode is non-null only while selection mode is on. Dialogs are shown with this fragment as
 * target and a REQUESTCODE_ constant, and onDialogResult branches on that code. The tag editor
 * activity reports back through onActivityResult, and refreshList redraws the rows after each
 * store change.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.telvivio.smartpasslocknfc.EditNFCTagActivity;
import jp.co.telvivio.smartpasslocknfc.R;
import jp.co.telvivio.smartpasslocknfc.SettingsActivity;
import jp.co.telvivio.smartpasslocknfc.dialog.BaseDialogFragment;
import jp.co.telvivio.smartpasslocknfc.dialog.InputTextDialogFragment;
import jp.co.telvivio.smartpasslocknfc.dialog.MessageDialog;
import jp.co.telvivio.smartpasslocknfc.dialog.ResultListener;
import jp.co.telvivio.smartpasslocknfc.nfctag.PurchaseInfo;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.RegisteredTagStore;
import jp.co.telvivio.smartpasslocknfc.utility.ViewUtils;

public class NfcTagListFragment extends BaseFragment implements ResultListener {
    //========================================================
    //  Constants
    //========================================================
    static final int REQUESTCODE_SHOWDETAIL = 0;
    static final int REQUESTCODE_DELETE = 1;
    static final int REQUESTCODE_DELETESELECTED = 2;
    static final int REQUESTCODE_ADDON = 3;
    static final int REQUESTCODE_EDITTAG = 4;
    static final int REQUESTCODE_CHANGENAME = 5;

    /**
     * The `which` values this fragment treats as confirm and cancel in dialog results.
     */
    private static final int DIALOG_RESULT_OK = 3;
    private static final int DIALOG_RESULT_CANCEL = 1;

    /**
     * Bundle keys under which the selection state survives recreation.
     */
    private static final String SAVEINSTANCE_KEY_SELECTEDPOSITION = "SAVEINSTANCE_KEY_SELECTEDPOSITION";
    private static final String SAVEINSTANCE_KEY_SELECTEDPOSITIONS = "SAVEINSTANCE_KEY_SELECTEDPOSITIONS";

    //========================================================
    //  Fields
    //========================================================
    public static String TAG = NfcTagListFragment.class.getName();

    ListView listView;
    View emptyView;
    MenuItem addMenuItem;
    MenuItem deleteMenuItem;
    MenuItem selectionDeleteItem;
    /**
     * This is a store index, not a list row: rows are shown in reverse store order, so the
     * listeners convert before writing here. A value of -1 means the next editor result is a new
     * tag.
     */
    int selectedPosition = -1;
    /**
     * Store indices (Integers) chosen in selection mode; TagSelectionModeCallback fills them
     * before showing the delete confirmation.
     */
    ArrayList selectedPositions;
    /**
     * Set by TagSelectionModeCallback.onCreateActionMode and cleared in onDestroyActionMode; the
     * click listeners use it to tell selection mode from normal mode.
     */
    android.support.v7.view.ActionMode actionMode;

    private final View.OnClickListener addClickListener = new AddTagClickListener(this);
    private final AdapterView.OnItemClickListener itemClickListener = new TagItemClickListener(this);
    private final AdapterView.OnItemLongClickListener itemLongClickListener = new TagItemLongClickListener(this);
    private final android.support.v7.view.ActionMode.Callback actionModeCallback = new TagSelectionModeCallback(this);

    final CompoundButton.OnCheckedChangeListener checkedChangeListener = new TagCheckedChangeListener(this);

    //========================================================
    //  Static methods
    //========================================================
    public static NfcTagListFragment newInstance() {
        NfcTagListFragment fragment = new NfcTagListFragment();
        return fragment;
    }

    //========================================================
    //  Methods
    //========================================================
    final void startActionMode() {
        // Does nothing if selection mode is already on; the callback, not this method, stores the
        // new mode in actionMode.
        if(actionMode == null) {
            // Rows must become checkable before the mode starts, since onPrepareActionMode counts
            // checked items.
            if(listView != null)
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            ((android.support.v7.app.AppCompatActivity)getActivity()).startSupportActionMode(actionModeCallback);
        }
    }
    final void addTag() {
        // Compares the stored tag count with the limit stored under KEY_MAX_NFCTAG_COUNT. With a
        // limit of 1 and one tag already registered, the limit dialog is shown instead of the
        // editor.
        int maxCount = LauncherPrefs.getInt("KEY_MAX_NFCTAG_COUNT", 1);
        if(RegisteredTagStore.getRegisteredTagCount() >= maxCount) {
            MessageDialog dialog = MessageDialog.newInstance(getString(R.string.fragment_setting_managetag_message_fulfilled_limit), true, true);
            // Confirming this dialog leads, through REQUESTCODE_ADDON, to the host's tag-count
            // add-on dialog.
            dialog.showWithTarget(getFragmentManager(), this, REQUESTCODE_ADDON);
        } else {
            // Resetting to -1 makes onActivityResult add the returned tag instead of replacing
            // one.
            selectedPosition = -1;
            Intent intent = new Intent(getActivity(), EditNFCTagActivity.class);
            startActivityForResult(intent, REQUESTCODE_EDITTAG);
        }
    }

    final void refreshList() {
        // Tolerates being called before onViewCreated, or after onDestroyView has cleared the
        // adapter.
        if(listView != null) {
            TagListAdapter adapter = (TagListAdapter)listView.getAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    //========================================================
    //  Override of BaseFragment
    //========================================================
    @Override
    public final String getFragmentTag() {
        return TAG;
    }

    //========================================================
    //  Methods of ResultListener
    //========================================================
    @Override
    public final void onDialogResult(BaseDialogFragment fragment, @SuppressWarnings("unused") String tag, int which, Object extra) {
        // Each dialog was shown with showWithTarget and a request code, and that code selects the
        // branch here.
        switch(fragment.getTargetRequestCode()) {
        case REQUESTCODE_SHOWDETAIL: {
            if(which == DIALOG_RESULT_OK) {
                // The chosen row index of the list dialog arrives in extra; if it is missing or
                // not an Integer, index stays 0 and re-registration runs. Cases 0 to 2 follow the
                // order of the three strings built in TagItemClickListener.
                int index = 0;
                if(extra != null && extra instanceof Integer)
                    index = ((Integer)extra).intValue();
                switch(index) {
                case 0: { // 再登録
                    // selectedPosition was set by TagItemClickListener before this dialog was
                    // shown. Passing the index and the current data opens the editor for that tag,
                    // and its result comes back under REQUESTCODE_EDITTAG.
                    PurchaseInfo taginfo = RegisteredTagStore.getRegisteredTag(selectedPosition);
                    Intent intent = new Intent(getActivity(), EditNFCTagActivity.class);
                    intent.putExtra("BUNDLE_KEY_TAGINDEX", selectedPosition);
                    intent.putExtra("BUNDLE_KEY_TAGDATA", taginfo);
                    startActivityForResult(intent, REQUESTCODE_EDITTAG);
                } break;
                case 1: { // 名前変更
                    PurchaseInfo taginfo = RegisteredTagStore.getRegisteredTag(selectedPosition);
                    // The dialog opens prefilled with the tag's current name (its sku), and the
                    // typed text returns under REQUESTCODE_CHANGENAME.
                    InputTextDialogFragment dialog = InputTextDialogFragment.newInstance(getString(R.string.fragment_setting_managetag_title_changename),
                                                                                         taginfo.getSku());
                    dialog.showWithTarget(getFragmentManager(), this, REQUESTCODE_CHANGENAME);
                } break;
                case 2: { // タグ削除
                    // This is only the confirmation; the tag is removed in the REQUESTCODE_DELETE
                    // branch.
                    MessageDialog dialog = MessageDialog.newInstance(getString(R.string.fragment_setting_managetag_message_confirmdelete));
                    dialog.showWithTarget(getFragmentManager(), this, REQUESTCODE_DELETE);
                } break;
                default: {

                }
                }
            }
        } break;
        case REQUESTCODE_DELETE: {
            if(which == DIALOG_RESULT_OK) {
                int position = selectedPosition;
                // Skips the removal when the store's preferences are null, when no tag is
                // selected, or when the index is past the end of the loaded list; the list is
                // refreshed in every case.
                if(RegisteredTagStore.preferences != null && position >= 0) {
                    ArrayList list = RegisteredTagStore.loadRegisteredTags();
                    if(list.size() > position) {
                        list.remove(position);
                        RegisteredTagStore.saveRegisteredTags(list);
                    }
                }
                refreshList();
            }
        } break;
        case REQUESTCODE_DELETESELECTED: {
            if(which == DIALOG_RESULT_OK) {
                List positions = selectedPositions;
                if(RegisteredTagStore.preferences != null && positions != null && positions.size() != 0) {
                    ArrayList list = RegisteredTagStore.loadRegisteredTags();
                    // Copies before sorting so selectedPositions keeps its own order. For example,
                    // store indices [3, 1] sort to [1, 3]; removing 3 and then 1 deletes both
                    // intended tags, whereas removing 1 first would shift the old index 3 down to
                    // 2.
                    ArrayList sorted = new ArrayList(positions);
                    Collections.sort(sorted);
                    // Remove from the highest index so the lower indices stay valid
                    for(int i = sorted.size() - 1; i >= 0; i--) {
                        list.remove(((Integer)sorted.get(i)).intValue());
                    }
                    RegisteredTagStore.saveRegisteredTags(list);
                }
                // Finishing the mode runs onDestroyActionMode, which clears the row checks and
                // posts a refresh.
                if(actionMode != null) actionMode.finish();
                refreshList();
            } else if(which == DIALOG_RESULT_CANCEL) {
                // Cancel also leaves selection mode; any other `which` value keeps the mode open
                // with its checks intact.
                if(actionMode != null) actionMode.finish();
            }
        } break;
        case REQUESTCODE_ADDON: {
            if(which == DIALOG_RESULT_OK) {
                android.support.v4.app.FragmentActivity activity = getActivity();
                // The add-on dialog is shown only when the host is SettingsActivity; otherwise
                // confirming does nothing.
                if(activity != null && activity instanceof SettingsActivity) {
                    SettingsActivity settingsActivity = (SettingsActivity)activity;
                    settingsActivity.showTagCountAddonDialog();
                }
            }
        } break;
        case REQUESTCODE_CHANGENAME: {
            // The new name is the String in extra. It replaces the tag's sku, and the updated tag
            // is written back at the same store index.
            if(which == DIALOG_RESULT_OK && extra != null && extra instanceof String) {
                String sku = (String)extra;
                PurchaseInfo taginfo = RegisteredTagStore.getRegisteredTag(selectedPosition);
                taginfo.setSku(sku);
                RegisteredTagStore.replaceRegisteredTag(selectedPosition, taginfo);
                refreshList();
            }
        } break;
        default:
        }
    }

    //========================================================
    //  Override of Fragment
    //========================================================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only editor results that finished with RESULT_OK are handled; the editor returns the tag
        // under RESULT_KEY_TAGDATA.
        if(requestCode == REQUESTCODE_EDITTAG && resultCode == Activity.RESULT_OK) {
            PurchaseInfo purchase = (PurchaseInfo)data.getSerializableExtra("RESULT_KEY_TAGDATA");
            if(purchase != null) {
                // A non-negative selectedPosition means the editor was opened for re-registration
                // from the detail dialog, so that store entry is replaced. A value of -1, set in
                // addTag, means the tag is appended.
                if(selectedPosition >= 0) {
                    Toast.makeText(getActivity(), R.string.fragment_setting_managetag_message_finish_reregist, Toast.LENGTH_SHORT).show();
                    RegisteredTagStore.replaceRegisteredTag(selectedPosition, purchase);
                    refreshList();
                } else {
                    Toast.makeText(getActivity(), R.string.fragment_setting_managetag_message_finish_regist, Toast.LENGTH_SHORT).show();
                    RegisteredTagStore.addRegisteredTag(purchase);
                    refreshList();
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.setting_nfctaglist, menu);
        // The first two items of the menu resource are taken as add and delete, so the item order
        // in that resource matters.
        addMenuItem = menu.getItem(0);
        deleteMenuItem = menu.getItem(1);
        MenuItemCompat.setShowAsAction(addMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        MenuItemCompat.setShowAsAction(deleteMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the tapped tag and the batch-delete selection saved in onSaveInstanceState, so
        // a dialog result that arrives after recreation still acts on the right tags.
        if(savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(SAVEINSTANCE_KEY_SELECTEDPOSITION);
            selectedPositions = savedInstanceState.getIntegerArrayList(SAVEINSTANCE_KEY_SELECTEDPOSITIONS);
        }
        View view = inflater.inflate(R.layout.fragment_setting_nfctag_list, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter before the view goes away; listView is set in onViewCreated.
        listView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case android.R.id.home: {
            getFragmentManager().popBackStack();
            result = true;
        } break;
        // Both this menu item and a tap on the empty view go through addTag and its limit check.
        case R.id.action_add: {
            addTag();
            result = true;
        } break;
        case R.id.action_delete: {
            // Enters selection mode with nothing checked, so the delete item stays hidden until a
            // row is checked.
            startActionMode();
            result = true;
        } break;
        default: result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.actionbar_title_managetag);
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Needed for the up, add and delete items to reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // selectedPosition is always saved, but the list only when present, so after a restore it
        // is null if nothing was selected.
        outState.putInt(SAVEINSTANCE_KEY_SELECTEDPOSITION, selectedPosition);
        if(selectedPositions != null)
            outState.putIntegerArrayList(SAVEINSTANCE_KEY_SELECTEDPOSITIONS, selectedPositions);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setSplittingEnabledRecursively(view, false);

        listView = (ListView)view.findViewById(R.id.listView);
        // Plain clicks, long clicks and empty-view clicks go to the helper listener classes, which
        // act on this fragment's fields.
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        emptyView = view.findViewById(R.id.emptyView);
        emptyView.setOnClickListener(addClickListener);
        TagListAdapter adapter = new TagListAdapter(this);
        listView.setAdapter(adapter);
    }
}
