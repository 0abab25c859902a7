/*
 * Abstract ViewPager adapter that gives each date its own fragment page. setDates sorts the date
 * strings chronologically and builds a title for each. Dates close to today get a weekday label
 * from daysOfWeek; other dates get only month and day. Subclasses supply createFragment(date).
 * FragmentPagerAdapter chooses fragment tags itself, so instantiateItem records each position's
 * tag, letting getFragment find the live fragment in the FragmentManager.
 */
package lt.brinoria.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;

public abstract class DayPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    private Map<String, String> titles;
    /**
     * Maps a position to its fragment's tag; there is an entry only for pages that have been
     * instantiated.
     */
    private Map<Integer, String> fragmentTags;
    private DateFormat dateFormat;

    public DayPagerAdapter(FragmentManager fm, String[] daysOfWeek, List<String> dates) {
        super(fm);
        fragmentManager = fm;
        fragmentTags = new HashMap<>();
        titles = new LinkedHashMap<>();
        // Month-day text such as "03-07", using the default locale and time zone.
        dateFormat = new SimpleDateFormat("MM-dd");
        setDates(daysOfWeek, dates);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof Fragment) {
            String tag = ((Fragment) fragment).getTag();
            fragmentTags.put(position, tag);
        }
        return fragment;
    }

    public Fragment getFragment(int position) {
        String tag = fragmentTags.get(position);
        return tag == null ? null : fragmentManager.findFragmentByTag(tag);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles is a LinkedHashMap, so its keys keep insertion order, which is the sorted date
        // order; the key list is rebuilt on every call.
        List<String> dates = new ArrayList<>(titles.keySet());
        return position < dates.size() ? titles.get(dates.get(position)) : "-";
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int index) {
        List<String> dates = new ArrayList<>(titles.keySet());
        // An index past the end asks the subclass for a fragment with a null date.
        return index < dates.size() ? createFragment(dates.get(index))
                : createFragment(null);
    }

    public abstract Fragment createFragment(String date);

    public void setDates(String[] daysOfWeek, List<String> dates) {
        titles.clear();

        // Sort the dates in ascending order
        Collections.sort(dates, new Comparator<String>() {
            @Override
            public int compare(String date1, String date2) {
                DateTime d1 = DateTime.parse(date1);
                DateTime d2 = DateTime.parse(date2);
                return d1.compareTo(d2);
            }
        });

        for (String date : dates) {
            DateTime dt = DateTime.parse(date).withTimeAtStartOfDay();
            DateTime today = DateTime.now().withTimeAtStartOfDay();
            Date d = dt.toDate();
            // Offset in whole days from today. With 8 day names, offsets -1 through 6 map to
            // daysOfWeek[0] through [7], so yesterday uses index 0 and today index 1. An offset of
            // -2 or 7 gets only the date.
            int days = Days.daysBetween(today, dt).getDays();
            if (days >= -1 && days < daysOfWeek.length - 1) {
                String title = String.format("%s %s", daysOfWeek[days + 1], dateFormat.format(d));
                // Keys are the original strings, so duplicate strings collapse into one page.
                titles.put(date, title);
            }
            else titles.put(date, dateFormat.format(d));
        }

        notifyDataSetChanged();
    }
}
