/*
 * Setup step that chooses a launcher, stores its package, activity and label in LauncherPrefs,
 * then hands off to SelectMyselfFragment. onViewCreated skips ahead when a stored package is still
 * installed. It also skips ahead, after saving, when the current default home belongs to another
 * app outside the jp.co.telvivio.smartpasslock prefix; when no default home resolves, the only
 * other launcher is used instead. Otherwise it shows a list fed by LauncherAdapter. onResume
 * reloads resolvedApps and picks automatically when exactly one launcher is found, and a row tap
 * saves through LinkItemClickListener.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Iterator;
import java.util.List;

import jp.co.telvivio.smartpasslocknfc.R;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;
import jp.co.telvivio.smartpasslocknfc.utility.ViewUtils;

public class SelectLinkFragment extends BaseFragment {

	public static String TAG = SelectLinkFragment.class.getName();

	private LauncherAdapter adapter;
	/**
	 * Shared with LauncherAdapter and LinkItemClickListener, which read rows from it by position;
	 * it is filled only in onResume.
	 */
	List resolvedApps;
	private ListView listView;

	private final View.OnClickListener nextClickListener=new SelectLinkClickListener(
			this);;

	private final AdapterView.OnItemClickListener itemClickListener = new LinkItemClickListener(
			this);

	/**
	 * Writes nothing when launcher is null or its package name is empty, so an earlier stored
	 * choice is kept.
	 */
	private void saveLauncher(ActivityInfo launcher) {
		String packageName = "";
		String className = "";
		String launcherName = "";
		if (launcher != null) {
			PackageManager pm = this.getActivity().getPackageManager();
			packageName = launcher.packageName;
			className = launcher.name;
			launcherName = launcher.loadLabel(pm).toString();
		}

		if (packageName != null && !packageName.isEmpty()) {
			LauncherPrefs.saveString(
					"KEY_LINK_LAUNCHER_ACTIITY",
					className);
			LauncherPrefs.saveString(
					"KEY_LINK_LAUNCHER_NAME", launcherName);
			LauncherPrefs.saveString(
					"KEY_LINK_LAUNCHER_PACKAGE", packageName);
		}
	}

	public static SelectLinkFragment newInstance() {
		SelectLinkFragment fragment = new SelectLinkFragment();
		return fragment;
	}

	final void goNext() {
		SelectMyselfFragment fragment = SelectMyselfFragment
				.newInstance();
		BaseFragment.showFragment(getFragmentManager(), fragment, false);
	}

	@Override
	public final String getFragmentTag() {
		return SelectLinkFragment.TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_initsetting_selectlink,
				container, false);
		return root;
	}

	@Override
	public void onDestroyView() {
		// Detaching and dropping the adapter makes onResume skip the reload until onViewCreated
		// builds a new list.
		if (this.listView != null) {
			// ListView指定解除
			this.listView.setAdapter(null);
		}
		this.adapter = null;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// adapter stays null on the skip paths of onViewCreated, so no list is loaded for a screen
		// that is already moving on.
		if (this.adapter != null) {
			resolvedApps = LauncherUtils
					.getOtherLaunchers(this.getActivity());

			// A null or multi-entry result only redraws the list; an empty one draws no rows.
			if (resolvedApps != null && resolvedApps.size() == 1) {
				// リンクランチャーが１個しか無い場合はスキップ
				saveLauncher(((ResolveInfo) resolvedApps.get(0)).activityInfo);
				goNext();

			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		String packageName = LauncherPrefs.getString(
				"KEY_LINK_LAUNCHER_PACKAGE", null);
		// A stored package counts only while it is still installed; once that package is
		// uninstalled, the screen is shown again.
		if (null != packageName && !packageName.isEmpty()
				&& LauncherUtils.isPackageInstalled(
						this.getActivity(), packageName)) {

			// すでに選択済みのランチャーが存在するのでスキップ
			goNext();

		} else {

			// Filled only when another app is default home; when this app is home, it stays null
			// and the list is shown.
			ActivityInfo linkLauncher = null;
			// 現在のホームがほかのアプリのランチャーの場合はそれをリンクランチャーとみなす
			if (!LauncherUtils.isAppDefaultHome(this.getActivity())) {
				android.support.v4.app.FragmentActivity activity = this.getActivity();
				linkLauncher = LauncherUtils.getDefaultHomeActivity(activity);
				if (null == linkLauncher) {
					List resolvedApps = LauncherUtils
							.getOtherLaunchers(activity);
					// When no default home resolves, a single other launcher is adopted; zero or
					// several fall through to the list.
					if (resolvedApps.size() == 1) {
						for (Iterator iter = resolvedApps.iterator(); iter
								.hasNext();) {
							ResolveInfo resolve = (ResolveInfo) iter.next();
							linkLauncher = resolve.activityInfo;
							break;
						}
					}
				}

				// Packages starting with jp.co.telvivio.smartpasslock are never adopted, and this
				// app's own package matches that prefix.
				if (null != linkLauncher
						&& linkLauncher.packageName
								.startsWith("jp.co.telvivio.smartpasslock")) {
					linkLauncher = null;
				}
			}

			if (null != linkLauncher) {
				this.saveLauncher(linkLauncher);
				this.goNext();
			} else {

				ViewUtils.setSplittingEnabledRecursively(view, false);

				View nextButton = view.findViewById(R.id.buttonNext);
				nextButton.setOnClickListener(nextClickListener);

				// リンク先ランチャー一覧
				this.listView = (ListView) view.findViewById(R.id.listView);
				this.adapter = new LauncherAdapter(
						this);
				listView.setFocusable(true);
				listView.setItemsCanFocus(true);
				listView.setClickable(true);
				listView.setFocusableInTouchMode(true);
				listView.setOnItemClickListener(this.itemClickListener);
				listView.setAdapter(adapter);
			}

		}
	}

}
