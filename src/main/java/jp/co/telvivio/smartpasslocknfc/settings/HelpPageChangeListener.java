package jp.co.telvivio.smartpasslocknfc.settings;

import android.support.v4.view.cr;

/**
 * Forwards each position it receives, unchanged, to HelpFragment.highlightIndicator.
 */
final class HelpPageChangeListener implements cr {
    //========================================================
    //  Fields
    //========================================================
    final HelpFragment fragment;

    //========================================================
    //  Constructors
    //========================================================
    HelpPageChangeListener(HelpFragment fragment) {
        super();

        this.fragment = fragment;
    }


    //========================================================
    //  Methods of cr
    //========================================================
    @Override
    public final void a(int position) {
        // Positions with no matching indicator are ignored by highlightIndicator.
        fragment.highlightIndicator(position);
    }
}
