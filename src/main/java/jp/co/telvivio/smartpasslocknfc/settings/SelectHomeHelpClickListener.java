/*
 * Set on the launcherKey preference by SettingsFragment. Each click builds a new
 * CustomLayoutDialogFragment from the home-selection help layout and shows it through the settings
 * fragment's fragment manager.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.view.View;

import jp.co.telvivio.smartpasslocknfc.R;
import jp.co.telvivio.smartpasslocknfc.dialog.CustomLayoutDialogFragment;

final class SelectHomeHelpClickListener implements View.OnClickListener {

    final SettingsFragment owner;

    SelectHomeHelpClickListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        CustomLayoutDialogFragment dialog = CustomLayoutDialogFragment
                .newInstanceWithLayout(R.layout.dialog_help_selecthome);
        dialog.show(owner.getFragmentManager());
    }
}
