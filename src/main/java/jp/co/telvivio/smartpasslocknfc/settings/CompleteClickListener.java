/*
 * Closes the setup activity when the completion screen's next button is tapped; clicks on any
 * other view do nothing.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.view.View;

import jp.co.telvivio.smartpasslocknfc.R;

final class CompleteClickListener implements View.OnClickListener {

	final CompleteFragment fragment;

	CompleteClickListener(CompleteFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonNext:
			fragment.getActivity().finish();
			break;
		}
	}
}
