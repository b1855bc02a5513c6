/*
 * First setup screen, which shows guidance once and then hands off to tag registration. When the
 * saved flag says guidance was already seen, onViewCreated moves on at once. Otherwise it reads
 * the enabled state of two launcher alias components, records in preferences which alias was
 * active, disables the aliases and waits for the next button. showNextStep records that guidance
 * was seen and then replaces this screen with RegisterTagFragment.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.telvivio.smartpasslocknfc.R;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;
import jp.co.telvivio.smartpasslocknfc.utility.ViewUtils;

public class GuidanceFragment extends BaseFragment {

	public static String TAG = GuidanceFragment.class.getName();

	private final View.OnClickListener nextClickListener=new GuidanceClickListener(
			this);

	public static GuidanceFragment newInstance() {
		GuidanceFragment fragment = new GuidanceFragment();
		return fragment;
	}

	@Override
	public final String getFragmentTag() {
		return GuidanceFragment.TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_initsetting_guidance,
				container, false);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// On this skip path no click listener is attached, since the screen is replaced straight
		// away.
		if (LauncherPrefs.getBoolean("KEY_SAW_INIT_GUIDANCE", false)) {
			// ガイダンス画面をすでに見ている場合は、そのまま次画面に移動する。
			showNextStep();

		} else {

			Context context = getActivity().getApplicationContext();
			PackageManager pm = context.getPackageManager();

			String basePakageName = context.getPackageName();
			ComponentName comp1 = new ComponentName(basePakageName,
					basePakageName + ".LauncherActivityAlias");
			ComponentName comp2 = new ComponentName(basePakageName,
					basePakageName + ".LauncherActivityAlias2");
			// Encoding: 1 means only the first alias is enabled, 2 only the second, 3 both, and 0
			// neither.
			int linkLauncherAliasId = 0;
			// An alias in its default state counts as not enabled here.
			if (PackageManager.COMPONENT_ENABLED_STATE_ENABLED == pm.getComponentEnabledSetting(comp1)) {
				if (PackageManager.COMPONENT_ENABLED_STATE_ENABLED == pm.getComponentEnabledSetting(comp2)) {
					linkLauncherAliasId = 3;
				} else {
					linkLauncherAliasId = 1;
				}
			} else {
				if (PackageManager.COMPONENT_ENABLED_STATE_ENABLED == pm.getComponentEnabledSetting(comp2)) {
					linkLauncherAliasId = 2;
				}
			}

			// With 0 nothing is saved or disabled. When both aliases were enabled (3), the stored
			// id falls back to 1, while ids 1 and 2 are stored unchanged.
			if (linkLauncherAliasId > 0) {
				// Preferences にリンクランチャーの設定されているIDを保存しておく
				LauncherPrefs.saveInt(
						"KEY_REGISTERED_LAUNCHER_ALIASID",
						linkLauncherAliasId < 3 ? linkLauncherAliasId : 1);
				LauncherUtils.disableLauncherAliases(getActivity().getApplicationContext());
			}

			// 次へボタン
			ViewUtils.setSplittingEnabledRecursively(view, false);
			View nextButton = view.findViewById(R.id.buttonNext);
			nextButton.setOnClickListener(this.nextClickListener);
		}
	}

	/**
	 * The seen flag is written before the screen is replaced, so a later onViewCreated takes the
	 * skip path.
	 */
	final void showNextStep() {
		// ガイダンス確認済みを保存
		LauncherPrefs.saveBoolean("KEY_SAW_INIT_GUIDANCE", true);

		RegisterTagFragment fragment = RegisterTagFragment
				.newInstance();
		BaseFragment.showFragment(getFragmentManager(), fragment, false);
	}
}
