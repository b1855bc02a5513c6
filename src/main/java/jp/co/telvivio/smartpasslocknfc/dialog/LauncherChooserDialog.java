/*
 * Shows a titled list of the other installed launchers and reports the tapped one to the caller.
 * newInstance stores the title and cancellable flag as arguments. createDialog builds a ListView
 * backed by LauncherListAdapter, with LauncherItemClickListener handling taps. Both helpers read
 * the shared launchers field, which is filled only in onResume once the adapter exists, and
 * onDestroyView releases the adapter.
 */
package jp.co.telvivio.smartpasslocknfc.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;

public class LauncherChooserDialog extends BaseDialogFragment {

    // === Static region ===
    public static final String TAG = LauncherChooserDialog.class.getName();

    /**
     * The argument keys written here must match the ones createDialog reads back.
     */
    public static final LauncherChooserDialog newInstance(String title, boolean cancellable) {
        LauncherChooserDialog dialog = new LauncherChooserDialog();

        Bundle arguments = new Bundle();
        arguments.putString("ARG_TITLE", title);
        arguments.putBoolean("ARG_CANCELABLE", cancellable);
        dialog.setArguments(arguments);

        return dialog;
    }

    /**
     * Raw list of ResolveInfo that the adapter and the click listener index by row position. It
     * stays null until onResume; while null, the adapter reports zero rows.
     */
    List launchers;

    // === Dynamic region ===
    private ListView listView;
    private LauncherListAdapter adapter;

    public LauncherChooserDialog() {
        super();
    }

    @Override
    public final Dialog createDialog() {
        Bundle arguments = getArguments();
        // Defaults to cancellable when the argument is missing.
        boolean cancellable = arguments.getBoolean("ARG_CANCELABLE", true);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(arguments.getString("ARG_TITLE"));
        listView = new ListView(getActivity());
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setFocusable(true);
        listView.setItemsCanFocus(true);
        listView.setClickable(true);
        listView.setFocusableInTouchMode(true);
        listView.setOnItemClickListener(new LauncherItemClickListener(this));

        adapter = new LauncherListAdapter(this);
        listView.setAdapter(adapter);

        dialogBuilder.setView(listView);

        // A non-cancellable dialog both calls disableBackKey and installs a key listener that
        // swallows back and search.
        if (!cancellable) {
            disableBackKey();
            dialogBuilder.setOnKeyListener(new LauncherBackKeyListener(this));
        }

        Dialog dialog = dialogBuilder.create();
        // Outside-touch cancelling is a Dialog setting, so it is applied after create rather than
        // on the builder.
        if (!cancellable) {
            dialog.setCanceledOnTouchOutside(false);
        }

        return dialog;
    }

    @Override
    public final String getDialogTag() {
        return TAG;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter and nulling the field also makes any later onResume skip its
        // refresh.
        listView.setAdapter(null);
        adapter = null;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is re-queried on every resume, so it reflects the current set of launchers each
        // time the dialog comes back to the front, not a snapshot.
        if (adapter != null) {
            launchers = LauncherUtils.getOtherLaunchers(getActivity());
            adapter.notifyDataSetChanged();
        }
    }
}
