/*
 * Setup step that waits for this app to become the default home. Its next button, through
 * SelectMyselfClickListener, switches launcher aliases and goes home. Each time the fragment
 * resumes while this app is default home, it marks setup as finished in LauncherPrefs and replaces
 * itself with CompleteFragment.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.telvivio.smartpasslocknfc.R;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherPrefs;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;
import jp.co.telvivio.smartpasslocknfc.utility.ViewUtils;

public class SelectMyselfFragment extends BaseFragment {

	public static String TAG = SelectMyselfFragment.class.getName();

	private final View.OnClickListener nextClickListener=new SelectMyselfClickListener(
			this);
	
	public static SelectMyselfFragment newInstance() {
		SelectMyselfFragment fragment = new SelectMyselfFragment();
		return fragment;
	}

	@Override
	public final String getFragmentTag() {
		return SelectMyselfFragment.TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_initsetting_selectmyself, container, false);
		return root;
	}

	/**
	 * The default-home check runs on every resume, so returning from the home screen after this
	 * app was chosen advances automatically.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 自身が既定のランチャーになったらスキップ
		if (LauncherUtils.isAppDefaultHome(this.getActivity())) {

			// フラグメント遷移
			LauncherPrefs.saveBoolean("KEY_END_INITSETTING", true);

			// The finished flag is written just before this transition, so it stays set even if
			// the completion screen never resumes.
			CompleteFragment fragment = CompleteFragment
					.newInstance();
			BaseFragment.showFragment(getFragmentManager(), fragment, false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ViewUtils.setSplittingEnabledRecursively(view, false);

		View nextButton = view.findViewById(R.id.buttonNext);
		nextButton.setOnClickListener(this.nextClickListener);

	}
}
