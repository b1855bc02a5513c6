/*
 * On the next button, it enables the launcher alias other than the one recorded as active, records
 * the new one, and then sends the user to the home screen. Example: stored id 1 enables alias 2,
 * while a stored 2, 0 or any other value enables alias 1.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.content.pm.ActivityInfo;
import android.view.View;

import jp.co.telvivio.smartpasslocknfc.R;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;

final class SelectMyselfClickListener implements View.OnClickListener {

	final SelectMyselfFragment fragment;

	SelectMyselfClickListener(SelectMyselfFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonNext:
			// ランチャーエイリアスを切り替えてホーム画面へ移動する
			int newEnabledId = 1;
			int enabledId = LauncherPrefs.getLauncherAliasId();
			if (enabledId == 0) {
				LauncherUtils.enableLauncherAlias(fragment.getActivity(),
						newEnabledId);
				LauncherPrefs.saveInt(
						"KEY_REGISTERED_LAUNCHER_ALIASID",
						newEnabledId);
			} else {
				// Switching between two aliases means each press enables a component different
				// from the one last recorded.
				newEnabledId = enabledId == 1 ? 2 : 1;

				LauncherUtils.enableLauncherAlias(fragment.getActivity(),
						newEnabledId);
				LauncherPrefs.saveInt(
						"KEY_REGISTERED_LAUNCHER_ALIASID",
						newEnabledId);
			}

			String packageName = null;
			ActivityInfo defaultHome = LauncherUtils
					.getDefaultHomeActivity(fragment.getActivity());
			if (null != defaultHome) {
				packageName = defaultHome.packageName;
			}
			LauncherUtils.goHome(fragment.getActivity());
			break;
		}
	}
}
