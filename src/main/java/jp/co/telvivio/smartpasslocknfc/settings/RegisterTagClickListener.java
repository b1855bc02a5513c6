/*
 * Sends taps on the tag registration screen's next button to RegisterTagFragment.goNext; other
 * view ids are ignored.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.view.View;

import jp.co.telvivio.smartpasslocknfc.R;

final class RegisterTagClickListener implements View.OnClickListener {

	final RegisterTagFragment fragment;

	RegisterTagClickListener(RegisterTagFragment frag) {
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
