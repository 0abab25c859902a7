/*
 * Builds a three-day tab pager of schedule pages, one ShowsFragment per day, starting from the
 * current broadcast day. onCreateView computes the three dates, creates the adapter on first use
 * and links the pager and tab strip to it. filter forwards a search query to the page currently
 * shown.
 */
package lt.brinoria.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lt.brinoria.android.R;
import lt.brinoria.android.adapter.DayPagerAdapter;

public class TabPagesFragment extends BaseFragment {

    private static final String TAG = TabPagesFragment.class.getSimpleName();

    private ViewPager pager;

    private DayShowsPagerAdapter pagerAdapter;

    public static TabPagesFragment newInstance() {
        TabPagesFragment fragment = new TabPagesFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_pages, container, false);

        this.pager = (ViewPager) view.findViewById(R.id.pager);

        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        // A fixed Locale.US keeps the date format from depending on the device locale.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        Calendar current_time = Calendar.getInstance();
        List<String> pageNames = new ArrayList<>();

        // before 04:00 the time counts as part of the previous day
        if (current_time.get(Calendar.HOUR_OF_DAY) < 4) {
            // For example, at 02:00 the pages become yesterday, today and tomorrow; at 10:00 they
            // are today and the next two days.
            current_time.add(Calendar.DATE, -1);
        }

        for (int i = 0; i < 3; i++) {
            pageNames.add(df.format(current_time.getTime()));

            current_time.add(Calendar.DATE, 1);
        }

        // Tab titles come from the day_title array resource and are passed alongside the page
        // names.
        String[] titles = getResources().getStringArray(R.array.day_title);

        // The adapter is built only while pagerAdapter is still null; each new view's pager and
        // tab strip are attached and linked to it.
        if (pagerAdapter == null) {
            pagerAdapter = new DayShowsPagerAdapter(getChildFragmentManager(), titles, pageNames);
        }

        this.pager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(this.pager);

        return view;
    }

    @Override
    public void filter(String query) {
        // The current page's fragment is looked up by pager position and cast to ShowsFragment; a
        // null result skips the call.
        ShowsFragment fragment = (ShowsFragment) pagerAdapter.getFragment(pager.getCurrentItem());

        if (fragment != null) {
            fragment.filter(query);
        }
    }

    public static class DayShowsPagerAdapter extends DayPagerAdapter {
        public DayShowsPagerAdapter(FragmentManager fragmentManager, String[] titles, List<String> pageNames) {
            super(fragmentManager, titles, pageNames);
        }

        @Override
        public Fragment createFragment(String page) {
            return ShowsFragment.newInstance(page);
        }
    }
}
