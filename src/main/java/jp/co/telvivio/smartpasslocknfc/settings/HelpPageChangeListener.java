/*
 * Relays page selection from the help pager to HelpFragment.highlightIndicator so the bar for the
 * selected page is colored. The scroll-progress and scroll-state callbacks are left empty.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.support.v4.view.ViewPager;

final class HelpPageChangeListener implements ViewPager.OnPageChangeListener {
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
    //  Methods of OnPageChangeListener
    //========================================================
    @Override
    public final void onPageSelected(int position) {
        // position is the zero-based page index, which is also the index of the matching bar in
        // the indicator row.
        fragment.highlightIndicator(position);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
