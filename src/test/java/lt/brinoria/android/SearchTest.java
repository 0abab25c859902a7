/*
 * Types queries into the SearchView in the toolbar and checks what each section's list keeps. It
 * covers the main page by channel name or show title, the channels by name, and the announcements
 * by title. Data comes from fake answers or from channels saved straight into DatabaseManager.
 */
package lt.brinoria.android;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lt.brinoria.android.activity.MainActivity;
import lt.brinoria.android.common.DatabaseManager;
import lt.brinoria.android.common.model.ProgramEntry;
import lt.brinoria.android.common.model.ProgramEntryList;

import static lt.brinoria.android.ApiRule.text;
import static org.junit.Assert.assertEquals;

/**
 * The search box filters the section shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public ApiRule api = new ApiRule();

    /**
     * The result is null until the section's layout is in the activity, which is why search checks
     * for null first.
     */
    private static RecyclerView list(MainActivity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /**
     * Waits until the list shows the given rows, types the query into the search box and returns
     * the list once it shows the given matches.
     */
    private static RecyclerView search(MainActivity activity, int id, int rows, String query,
                                       int matches) {
        // This first wait also covers a section that navigate has not shown yet.
        ApiRule.idleUntil(() -> list(activity, id) != null
                && list(activity, id).getChildCount() == rows);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        ApiRule.idleUntil(() -> list(activity, id).getChildCount() == matches);
        return list(activity, id);
    }

    @Test
    public void showsMatchByChannelNameOrTitle() {
        // With the query "KANAL ", "Kanalas 1" matches by channel name and "Žinių TV" by its title
        // "Apie kanalus", while the sports pair matches neither. The upper case and the trailing
        // space show that case and outer spaces are ignored.
        api.answer("/api/current/1", ApiRule.onAir(
                "Kanalas 1", "Labas rytas", "Žinių TV", "Apie kanalus", "Sportas", "Futbolas"));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        RecyclerView found = search(activity, R.id.main_recycler_view, 3, "KANAL ", 2);
        assertEquals("Žinių TV", text(found.getChildAt(1), R.id.current_item_tv_title));
    }

    @Test
    public void channelsMatchByName() {
        // The channels are saved before the activity starts. They all have genre 0, which gets no
        // header row (see DatabaseManagerTest), so the list has exactly three rows.
        ApiRule.await(DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).saveChannels(
                ApiRule.channels(ApiRule.channel(1, "Kanalas 1", 0, null),
                        ApiRule.channel(2, "Sporto kanalas", 0, null), ApiRule.channel(3, "Žinių TV", 0, null))));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.navigate("", R.id.nav_channels);

        // "Kanal" matches "Kanalas 1" and "Sporto kanalas" regardless of case, but not "Žinių TV".
        RecyclerView found = search(activity, R.id.channels_recycler_view, 3, "Kanal", 2);
        assertEquals("Sporto kanalas", text(found.getChildAt(1), R.id.channel_item_title));
    }

    @Test
    public void announcementsMatchByTitleOnTheTabShown() {
        // The yyyy-MM-dd form with Locale.US gives the same digits the request path for today's
        // tab is expected to use.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        ProgramEntryList entries = new ProgramEntryList();
        for (String title : new String[]{"Didysis koncertas", "Naujas serialas"}) {
            ProgramEntry entry = new ProgramEntry();
            entry.id = entries.size() + 1;
            entry.diena = today;
            entry.laikas = "20:30";
            entry.pavadinimas = title;
            entries.add(entry);
        }
        api.answer("/api/announcements/" + today, entries);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.navigate("", R.id.nav_announcements);

        RecyclerView found = search(activity, R.id.anns_recycler_view, 2, "serial", 1);
        // The lower-case "serial" matched "Naujas serialas", and the row shows the title in upper
        // case.
        assertEquals("NAUJAS SERIALAS", text(found.getChildAt(0), R.id.ann_title));
    }
}
