package jp.co.telvivio.smartpasslocknfc.dialog;

import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

/**
 * Sends RESULT_SELECTED with the tapped launcher's ActivityInfo, then dismisses. The position
 * indexes owner.launchers directly.
 */
final class LauncherItemClickListener implements AdapterView.OnItemClickListener {

    final LauncherChooserDialog owner;

    LauncherItemClickListener(LauncherChooserDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        owner.sendResult(ResultListener.RESULT_SELECTED, ((ResolveInfo) owner.launchers.get(position)).activityInfo);
        owner.dismissDialog();
    }
}
