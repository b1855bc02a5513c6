/*
 * Supplies the four help pages by inflating one layout per position into the pager and removing it
 * when the pager discards it. The inflated view itself is the key object the pager tracks for each
 * page.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.telvivio.smartpasslocknfc.R;

final class HelpPagerAdapter extends PagerAdapter {
    //========================================================
    //  Fields
    //========================================================
    final HelpFragment fragment;
    private LayoutInflater inflater;

    //========================================================
    //  Constructors
    //========================================================
    public HelpPagerAdapter(HelpFragment fragment, Context context) {
        super();

        this.fragment = fragment;
        // The inflater comes from the given context; the fragment passes its activity.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //========================================================
    //  Methods of PagerAdapter
    //========================================================
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // Position 0, and any position not listed below, uses the summary layout; positions 1, 2
        // and 3 map to the watch-mode, tag-management and caution layouts.
        int layoutId = R.layout.layout_help_summary;
        switch(position) {
        case 1: layoutId =  R.layout.layout_help_watchmode; break;
        case 2: layoutId =  R.layout.layout_help_managetag; break;
        case 3: layoutId =  R.layout.layout_help_caution;   break;
        default:
        }
        View pageView = inflater.inflate(layoutId, null);
        // Under the PagerAdapter contract the adapter adds the page to the container itself.
        container.addView(pageView);

        return pageView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view that instantiateItem returned for this position.
        container.removeView((View)object);
    }

    @Override
    public final int getCount() {
        // One page per indicator that HelpFragment adds.
        return 4;
    }

    @Override
    public final boolean isViewFromObject(View v, Object obj) {
        // The identity check works because instantiateItem returns the page view itself as its
        // key.
        return v == obj;
    }
}
