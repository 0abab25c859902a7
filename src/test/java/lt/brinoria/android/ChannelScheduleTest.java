/*
 * Tests one channel's schedule screen. openSchedule stores channel 7, taps its row in Kanalai and
 * builds ChannelActivity from the intent that tap started. ApiRule serves the broadcast day's
 * shows at /api/shows/7/<day>. Show times are set relative to one shared now, so the show that
 * started 30 minutes ago is always the one on air. The static helpers assertTabsSay, tabTitles and
 * page are used by AnnouncementsTest as well.
 */
package lt.brinoria.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lt.brinoria.android.activity.ChannelActivity;
import lt.brinoria.android.activity.MainActivity;
import lt.brinoria.android.adapter.DayPagerAdapter;
import lt.brinoria.android.common.DatabaseManager;
import lt.brinoria.android.common.model.Channel;
import lt.brinoria.android.common.model.CurrentShow;
import lt.brinoria.android.common.model.ShowList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelScheduleTest {

    @Rule
    public ApiRule api = new ApiRule();

    /**
     * Read once and shared by day and every show, so all times in a test agree.
     */
    private final LocalDateTime now = LocalDateTime.now();
    // the broadcast day runs 04:00..04:00
    private final LocalDate day = now.minusHours(4).toLocalDate();

    @Test
    public void aChannelRowOpensItsScheduleOfTheDayWithTheShowOnAirHighlighted() {
        // Shows start 120 minutes ago, 30 minutes ago and in 120 minutes. A fourth show carries
        // tomorrow's diena, and the three titles expected below check that it is dropped.
        ShowList shows = new ShowList();
        shows.add(show(1, -120, "Žinios"));
        shows.add(show(2, -30, "Filmas"));
        shows.add(show(3, 120, "Krepšinis"));
        CurrentShow otherDay = show(4, 60, "Rytdienos laida");
        otherDay.diena = day.plusDays(1).toString();
        shows.add(otherDay);
        api.answer("/api/shows/7/" + day, shows);

        ChannelActivity schedule = openSchedule();
        assertEquals("Kanalas 7", schedule.getTitle().toString());
        // Titles count from the calendar day, so before 04:00 the broadcast day is yesterday's.
        String[] labels = schedule.getResources().getStringArray(R.array.day_title);
        // Index into day_title: at 10:00 day is today, so first is 0 + 1 = 1. At 02:00 day is
        // yesterday, so first is -1 + 1 = 0.
        int first = Days.daysBetween(now.toLocalDate(), day).getDays() + 1;
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            expected.add(labels[first + i] + " " + day.plusDays(i).toString("MM-dd"));
        }
        assertEquals(expected, tabTitles(schedule));
        RecyclerView list = page(schedule, 0, R.id.shows_recycler_view);
        ApiRule.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Wait for the answer first; until it arrives the adapter has no items.
        assertEquals(Arrays.asList("Žinios", "Filmas", "Krepšinis"), titles(list));
        // Of the three shows, the one that started 30 minutes ago is the last to have started, so
        // row 1 gets the selected colour.
        assertEquals(schedule.getResources().getColor(R.color.show_selected),
                ((ColorDrawable) row(list, 1).getBackground()).getColor());
        for (int i = 0; i < 3; i++) {
            // Only the show on air has a visible progress bar; the past and future rows hide
            // theirs.
            assertEquals(i == 1 ? View.VISIBLE : View.GONE,
                    row(list, i).findViewById(R.id.show_item_progressbar).getVisibility());
        }

        // Each tap toggles the description of that row: the first shows it, the second hides it
        // again.
        row(list, 2).performClick();
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.show_item_description).getVisibility());
        row(list, 2).performClick();
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.show_item_description).getVisibility());
    }

    @Test
    public void aDayWithoutShowsSaysSo() {
        // Tomorrow gets an empty list and the day after a 404; both tabs must still show
        // alert_shows.
        api.answer("/api/shows/7/" + day.plusDays(1), new ShowList()); // and the day after: 404
        assertTabsSay(openSchedule(), R.string.alert_shows);
    }

    /** Tabs 2 and 3, tapped in turn, each show the given alert once loaded. */
    static void assertTabsSay(Activity activity, int alert) {
        // The children of the tab container are the tab views, so 1 and 2 are the second and third
        // tabs. Tapping one selects its page, which starts that day's load.
        LinearLayout tabs = ((PagerSlidingTabStrip) activity.findViewById(R.id.tabs)).getTabsContainer();
        for (int tab = 1; tab <= 2; tab++) {
            tabs.getChildAt(tab).performClick();
            TextView text = page(activity, tab, R.id.alert_text);
            // The alert text sits inside the alert layout, so the wait is on the parent becoming
            // visible.
            ApiRule.idleUntil(() -> ((View) text.getParent()).getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(alert), text.getText().toString());
        }
    }

    /** Stores a channel, taps its row in Kanalai and opens the ChannelActivity the tap starts. */
    private ChannelActivity openSchedule() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Wait for the save to finish so that the channel list, opened next, reads the stored
        // channel.
        ApiRule.await(DatabaseManager.getInstance(main)
                .saveChannels(ApiRule.channels(ApiRule.channel(7, "Kanalas 7", 1, "Bendri"))));
        RecyclerView channels = ChannelsTest.openChannels(main);
        // Position 1, because position 0 holds the genre header row, Bendri.
        channels.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.channel_item).performClick();

        // Robolectric records the intent without starting anything; the test builds the activity
        // itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(7, ((Channel) intent.getSerializableExtra("extra_data_key")).id);
        return Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
    }

    /** A show of the broadcast day starting minutes from now, in the API's diena/laikas/hours form. */
    private CurrentShow show(long id, int minutes, String title) {
        LocalDateTime start = now.plusMinutes(minutes);
        CurrentShow show = new CurrentShow();
        show.id = id;
        show.televizijos_id = 7;
        show.diena = day.toString();
        show.laikas = start.toString("HH:mm");
        // Hours count from the start of the broadcast day's date. With day yesterday, a start at
        // 03:00 today gives 24 * 1 + 3 = 27; a start at 23:00 on day itself gives 0 + 23 = 23.
        show.hours = String.valueOf(24 * Days.daysBetween(day, start.toLocalDate()).getDays() + start.getHourOfDay());
        show.pavadinimas = title;
        show.aprasymas = "Apie " + title;
        return show;
    }

    static List<String> tabTitles(Activity activity) {
        // Reads psts_tab_title inside each tab view, in tab order.
        LinearLayout tabs = ((PagerSlidingTabStrip) activity.findViewById(R.id.tabs)).getTabsContainer();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i).findViewById(R.id.psts_tab_title)).getText().toString());
        }
        return titles;
    }

    /** The view with the given id in the page of the given tab, once the page is there. */
    static <T extends View> T page(Activity activity, int tab, int id) {
        // A tab's fragment and its view may not exist yet, so this waits for both before looking
        // up the id.
        DayPagerAdapter pages = (DayPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        ApiRule.idleUntil(() -> pages.getFragment(tab) != null && pages.getFragment(tab).getView() != null);
        return (T) pages.getFragment(tab).getView().findViewById(id);
    }

    /**
     * Lays out before every lookup so that the holder at the position exists, including after a
     * click has changed a row's height.
     */
    private static View row(RecyclerView list, int position) {
        ChannelsTest.layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.show_item_title)).getText().toString());
        }
        return titles;
    }
}
