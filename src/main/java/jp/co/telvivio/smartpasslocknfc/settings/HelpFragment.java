/*
 * Shows a four-page help pager with a row of four indicator bars beneath it, one bar per page, and
 * colors the current page's bar blue. onViewCreated builds the bars and wires the pager to
 * HelpPagerAdapter and to HelpPageChangeListener, which calls highlightIndicator on each page
 * change. onResume re-highlights the current page and sets up the action bar, and onDestroyView
 * detaches the adapter. The count 4 is written into the indicator loops here and into the
 * adapter's getCount, so they must change together.
 */
package jp.co.telvivio.smartpasslocknfc.settings;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.co.telvivio.smartpasslocknfc.R;
import jp.co.telvivio.smartpasslocknfc.utility.ViewUtils;

public class HelpFragment extends BaseFragment {
    //========================================================
    //  Fields
    //========================================================
    public static String TAG = HelpFragment.class.getName();

    private ViewPager viewPager;
    private HelpPagerAdapter adapter;
    /**
     * Created with the fragment, so the same listener is reused each time the view is rebuilt.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new HelpPageChangeListener(this);
    /**
     * Assigned in onViewCreated and null until then, which highlightIndicator checks for.
     */
    private ViewGroup indicatorGroup;

    //========================================================
    //  Methods
    //========================================================
    final void highlightIndicator(int position) {
        // Does nothing before the indicators exist or when the group has too few children for the
        // position. For position 2, bar 2 gets holo_blue_light and bars 0, 1 and 3 get
        // indicator_grey.
        if(indicatorGroup != null && indicatorGroup.getChildCount() > position) {
            int color = getResources().getColor(R.color.indicator_grey);
            int highlight = getResources().getColor(android.R.color.holo_blue_light);
            for(int i = 0 ; i < 4; i++) {
                View child = indicatorGroup.getChildAt(i);
                child.setBackgroundColor((position == i) ? highlight : color);
            }
        }
    }

    //========================================================
    //  Factory method
    //========================================================
    public static HelpFragment newInstance() {
        HelpFragment fragment = new HelpFragment();
        return fragment;
    }

    //========================================================
    //  Override of BaseFragment
    //========================================================
    @Override
    public final String getFragmentTag() {
        return TAG;
    }

    //========================================================
    //  Override of Fragment
    //========================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_help, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter so the pager drops its pages before the view is destroyed;
        // viewPager is set in onViewCreated, so this relies on that having run.
        viewPager.setAdapter(null);
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case android.R.id.home: {
            getFragmentManager().popBackStack();
            result = true;
        } break;
        default: result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated runs before onResume, so viewPager is set here; this restores the
        // highlight for whichever page the pager is showing, for example after returning to this
        // fragment.
        highlightIndicator(viewPager.getCurrentItem());

        android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.actionbar_title_help);
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Needed so the up item reaches onOptionsItemSelected, which pops the back stack.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setSplittingEnabledRecursively(view, false);

        indicatorGroup = (ViewGroup)view.findViewById(R.id.viewGroupIndicator);
        // One LayoutParams object, sized from dimension resources, is shared by all four bars, and
        // each bar gets the same left and right margin with no vertical margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.help_indicator_width),
                                                         getResources().getDimensionPixelSize(R.dimen.help_indicator_height));
        int margin = getResources().getDimensionPixelSize(R.dimen.help_indicator_margin_leftright);
        layoutParams.setMargins(margin, 0, margin, 0);
        // Four bars, matching the adapter's page count; all start grey until onResume highlights
        // the current page.
        for(int i = 0; i < 4; i++) {
            View child = new View(getActivity());
            child.setLayoutParams(layoutParams);
            child.setBackgroundColor(getResources().getColor(R.color.indicator_grey));
            indicatorGroup.addView(child);
        }
        indicatorGroup.invalidate();

        viewPager = (ViewPager)view.findViewById(R.id.viewPager);
        adapter = new HelpPagerAdapter(this, getActivity());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Keeps one page on each side of the current one alive, so neighbouring pages are not
        // re-inflated on every swipe.
        viewPager.setOffscreenPageLimit(1);
    }
}
