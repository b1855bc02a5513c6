/*
 * Forwards taps on the guidance screen's next button to GuidanceFragment.showNextStep; other view
 * ids are ignored.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.view.View;

import jp.co.telvivio.smartpasslocknfc.R;

final class GuidanceClickListener implements View.OnClickListener {

	final GuidanceFragment fragment;

	GuidanceClickListener(GuidanceFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonNext:
			fragment.showNextStep();
			break;
		}
	}
}
