/*
 * Sends taps on the launcher selection screen's next button to SelectLinkFragment.goNext, which
 * moves on without storing a launcher.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.view.View;

import jp.co.telvivio.smartpasslocknfc.R;

final class SelectLinkClickListener implements View.OnClickListener {

	final SelectLinkFragment fragment;

	SelectLinkClickListener(SelectLinkFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonNext:
			fragment.goNext();
			break;
		}
	}
}
