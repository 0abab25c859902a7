/*
 * Shows three swipeable tabs for today and the next two days, each page being an
 * AnnouncementsFragment for one yyyy-MM-dd date. The dates are built in onCreateView and passed,
 * with titles from the day_title array, to a pager adapter that uses the child fragment manager.
 * Search text is forwarded only to the page currently shown.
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lt.brinoria.android.R;

/**
 * Tabs with the announcements of the next days.
 */
public class DaysFragment extends BaseFragment {

    private static final String TAG = DaysFragment.class.getSimpleName();

    /**
     * Built from the dates of the first view and kept when the view is recreated.
     */
    private DayPagerAdapter adapter;
    private ViewPager pager;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DaysFragment() {
    }

    public static DaysFragment newInstance(String sectionTitle, int sectionNumber) {
        DaysFragment fragment = new DaysFragment();
        Bundle args = new Bundle();
        args.putString("section_title", sectionTitle);
        args.putInt("section_id", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tab_pages, container, false);
        pager = (ViewPager) view.findViewById(R.id.pager);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        tabs.setTextColorStateListResource(R.drawable.toolbar_text_color);
        tabs.setIndicatorColorResource(R.color.tvToolbarTextSelected);

        // Locale.US makes the formatted string the same on every device language setting.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        List<String> days = new ArrayList<String>();

        //today and the next two days
        for(int i=0; i<3; i++){
            // Resetting to the current time on each pass makes add(i) count from today, giving
            // offsets of 0, 1 and 2 days instead of adding up.
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, i);

            String nextDay = format.format(calendar.getTime());

            days.add(nextDay);
        }

        String[] titles = getResources().getStringArray(R.array.day_title);

        // The adapter is made only while none exists yet; each new view's pager and tab strip are
        // linked to it.
        if(adapter == null) {
            adapter = new DayPagerAdapter(getChildFragmentManager(), titles, days);
        }
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);

        return view;
    }

    @Override
    public void filter(String query) {
        // The cast holds because this adapter's createFragment only builds AnnouncementsFragment;
        // a null result for the current page leaves the query unused.
        AnnouncementsFragment fragment = (AnnouncementsFragment)adapter.getFragment(pager.getCurrentItem());
        if(fragment != null) {
            fragment.filter(query);
        }
    }

    /**
     * Pager adapter that returns the announcements fragment of each day.
     */
    public static class DayPagerAdapter extends lt.brinoria.android.adapter.DayPagerAdapter {

        public DayPagerAdapter(FragmentManager fm, String[] titles, List<String> days) {
            super(fm, titles, days);
        }

        /**
         * Builds the page for one date string; the parent adapter decides when each page is
         * created.
         */
        @Override
        public Fragment createFragment(String dateStr) {
            return AnnouncementsFragment.newInstance(dateStr);
        }
    }
}
