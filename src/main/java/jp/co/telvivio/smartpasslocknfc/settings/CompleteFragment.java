/*
 * Final setup screen. Each time it resumes, it restarts the monitoring service through
 * LauncherUtils. Its next button, wired to CompleteClickListener, finishes the hosting activity.
 * The layout is inflated without attaching it to the container, then onViewCreated disables split
 * touch across the view tree and binds the button.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.telvivio.smartpasslocknfc.R;
import jp.co.telvivio.smartpasslocknfc.utility.LauncherUtils;
import jp.co.telvivio.smartpasslocknfc.utility.ViewUtils;

public class CompleteFragment extends BaseFragment {

	public static String TAG = CompleteFragment.class.getName();

	private final View.OnClickListener nextClickListener = new CompleteClickListener(
			this);

	public static CompleteFragment newInstance() {
		CompleteFragment fragment = new CompleteFragment();
		return fragment;
	}

	@Override
	public final String getFragmentTag() {
		return CompleteFragment.TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_initsetting_complete,
				container, false);
		return root;
	}

	/**
	 * The restart runs on every resume, not only the first, so coming back to this screen restarts
	 * the service again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 監視サービス再起動
		LauncherUtils.restartRegisterService(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ViewUtils.setSplittingEnabledRecursively(view, false);

		// OKボタン
		View nextButton = view.findViewById(R.id.buttonNext);
		nextButton.setOnClickListener(this.nextClickListener);
	}
}
