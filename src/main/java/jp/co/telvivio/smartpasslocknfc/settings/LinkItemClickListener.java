/*
 * When a row in the launcher list is tapped, it takes the ResolveInfo at that position in
 * SelectLinkFragment.resolvedApps. It stores that entry's package, activity class and label in
 * LauncherPrefs, then moves the fragment on to the next setup step.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;

final class LinkItemClickListener implements
		AdapterView.OnItemClickListener {

	final SelectLinkFragment fragment;

	LinkItemClickListener(SelectLinkFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// 選択されたランチャーをリンクランチャーとして保存
		android.support.v4.app.FragmentActivity activity = fragment.getActivity();
		PackageManager pm = activity.getPackageManager();
		// The position indexes resolvedApps directly, matching the order LauncherAdapter uses to
		// draw the rows.
		ResolveInfo resolve = (ResolveInfo) fragment.resolvedApps
				.get(position);

		String packageName = resolve.activityInfo.packageName;
		String className = resolve.activityInfo.name;
		String launcherName = resolve.loadLabel(pm).toString();

		LauncherPrefs.saveString(
				"KEY_LINK_LAUNCHER_PACKAGE", packageName);
		LauncherPrefs.saveString(
				"KEY_LINK_LAUNCHER_ACTIITY", className);
		LauncherPrefs.saveString(
				"KEY_LINK_LAUNCHER_NAME", launcherName);

		fragment.goNext();
	}
}
