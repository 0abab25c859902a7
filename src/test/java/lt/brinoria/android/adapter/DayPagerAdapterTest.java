/*
 * Checks DayPagerAdapter. setDates sorts the date strings it is given, and each page's title is
 * the date as MM-dd, prefixed with a day label when one applies. getItem creates pages in sorted
 * date order through createFragment, which the test overrides to record each date it gets.
 */
package lt.brinoria.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lt.brinoria.android.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DayPagerAdapterTest {

    @Test
    public void pagesAreTheDatesAscendingTitledWithTheirDayLabel() {
        String[] labels = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.day_title);
        List<String> created = new ArrayList<>();
        // Overriding createFragment records the date each getItem call asks for, without building
        // the app's real pages.
        DayPagerAdapter adapter = new DayPagerAdapter(
                Robolectric.buildActivity(FragmentActivity.class).setup().get()
                        .getSupportFragmentManager(), labels, new ArrayList<String>()) {
            @Override
            public Fragment createFragment(String date) {
                created.add(date);
                return new Fragment();
            }
        };

        LocalDate today;
        List<String> titles = new ArrayList<>();
        List<String> dates = new ArrayList<>();
        do { // again if midnight passed meanwhile
            today = LocalDate.now();
            dates.clear();
            // The offsets are given out of order so that the sorting shows in both the list and
            // the pages.
            for (int offset : new int[]{7, 0, -2, 6, -1, 1}) {
                dates.add(today.plusDays(offset).toString());
            }
            // setDates sorts the very list passed in: dates is later expected in ascending order.
            adapter.setDates(labels, dates);
            titles.clear();
            created.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                titles.add(adapter.getPageTitle(i).toString());
                adapter.getItem(i);
            }
        } while (!today.equals(LocalDate.now()));

        List<String> expectedDates = new ArrayList<>();
        for (int offset : new int[]{-2, -1, 0, 1, 6, 7}) {
            expectedDates.add(today.plusDays(offset).toString());
        }
        assertEquals(expectedDates, dates);
        assertEquals(expectedDates, created);
        // Offsets -1, 0, 1 and 6 get a label before MM-dd, while -2 and 7 show the bare date.
        assertEquals(Arrays.asList(md(today, -2), "Vakar " + md(today, -1),
                "Šiandien " + md(today, 0), "Rytoj " + md(today, 1),
                "Po 6 d. " + md(today, 6), md(today, 7)), titles);

        // Pages follow the sorted dates also where the strings' hash order differs.
        created.clear();
        // Fixed dates across a year end: only the page creation order is checked here, so the day
        // labels do not matter.
        adapter.setDates(labels, new ArrayList<>(Arrays.asList(
                "2028-01-02", "2027-12-30", "2028-01-01", "2027-12-31")));
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i);
        }
        assertEquals(Arrays.asList("2027-12-30", "2027-12-31", "2028-01-01", "2028-01-02"), created);
    }

    /**
     * Formats the date at the given offset from today as MM-dd, the form the page titles use.
     */
    private static String md(LocalDate today, int offset) {
        return today.plusDays(offset).toString("MM-dd");
    }
}
