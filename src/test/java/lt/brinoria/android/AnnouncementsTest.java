/*
 * Tests the Anonsai section end to end in Robolectric. ApiRule serves each day's announcement list
 * at /api/announcements/<day>, and the drawer's navigate opens the tabbed section. The first test
 * checks the tab titles, today's card, the intent a card tap starts and the AnnActivity built from
 * that intent. The second checks that an empty list and a 404 both lead to the alert. Page lookup,
 * tab titles and layout come from the static helpers in ChannelScheduleTest and ChannelsTest.
 */
package lt.brinoria.android;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import lt.brinoria.android.activity.AnnActivity;
import lt.brinoria.android.activity.MainActivity;
import lt.brinoria.android.common.model.Channel;
import lt.brinoria.android.common.model.ProgramEntry;
import lt.brinoria.android.common.model.ProgramEntryList;

import static lt.brinoria.android.ApiRule.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    @Rule
    public ApiRule api = new ApiRule();

    private final LocalDate today = LocalDate.now();

    @Test
    public void todaysAnnouncementsOpenTheirOwnPage() {
        ProgramEntryList entries = new ProgramEntryList();
        entries.add(entry(1, today, "Vakaro filmas"));
        entries.add(entry(2, today.plusDays(1), "Rytdienos laida"));
        // Today's answer also carries entry 2, dated tomorrow. The count of 1 below checks that a
        // page keeps only the entries of its own day.
        api.answer("/api/announcements/" + today, entries);

        MainActivity main = openAnnouncements();
        // There are three tabs, for today, tomorrow and the day after, each a word plus that day's
        // MM-dd.
        assertEquals(Arrays.asList("Šiandien " + today.toString("MM-dd"),
                "Rytoj " + today.plusDays(1).toString("MM-dd"), "Poryt " + today.plusDays(2).toString("MM-dd")),
                ChannelScheduleTest.tabTitles(main));
        RecyclerView list = ChannelScheduleTest.page(main, 0, R.id.anns_recycler_view);
        // Wait for the answer to reach the adapter, then lay the list out, since
        // findViewHolderForAdapterPosition finds only laid-out rows.
        ApiRule.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        ChannelsTest.layOut(list);
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        // The card shows the title in upper case, while the page checked below keeps the title as
        // sent.
        assertEquals("VAKARO FILMAS", text(card, R.id.ann_title));
        // Built from the entry's laikas and its channel's pavadinimas, with "Šiandien" because
        // diena is today.
        assertEquals("Šiandien 20:30 per Kanalas 1", text(card, R.id.ann_ann));

        card.findViewById(R.id.ann_item).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AnnActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, ((ProgramEntry) intent.getSerializableExtra("extra_data_key")).id);

        // Builds the page from the very intent the tap started, so it gets exactly the extra the
        // card put in.
        View page = Robolectric.buildActivity(AnnActivity.class, intent).setup().get().getWindow().getDecorView();
        assertEquals("Vakaro filmas", text(page, R.id.ann_title));
        assertEquals("Šiandien 20:30 per Kanalas 1", text(page, R.id.ann_ann));
        // Html.fromHtml drops the <b> tags and leaves only their text.
        assertEquals("Didelis vakaras", text(page, R.id.ann_text));
        ImageView picture = (ImageView) page.findViewById(R.id.ann_background);
        // The placeholder is expected because pic is "", so no picture load is made.
        assertEquals(R.drawable.na, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aDayWithoutAnnouncementsSaysSo() {
        // Tomorrow gets an empty list, and the day after gets no answer, so a 404. assertTabsSay
        // expects alert_anns on both tabs.
        api.answer("/api/announcements/" + today.plusDays(1), new ProgramEntryList()); // and the day after: 404
        ChannelScheduleTest.assertTabsSay(openAnnouncements(), R.string.alert_anns);
    }

    private static MainActivity openAnnouncements() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls navigate with the section's title and menu id, as a drawer tap would. The tabs
        // exist only once the section's fragment has its view.
        main.navigate(main.getString(R.string.navigation_announcements), R.id.nav_announcements);
        ApiRule.idleUntil(() -> main.findViewById(R.id.tabs) != null);
        return main;
    }

    /**
     * Every entry gets the same time, HTML text and channel name, and an empty pic.
     */
    private static ProgramEntry entry(long id, LocalDate day, String title) {
        ProgramEntry entry = new ProgramEntry();
        entry.id = id;
        entry.diena = day.toString();
        entry.laikas = "20:30";
        entry.pavadinimas = title;
        entry.tekstas = "<b>Didelis</b> vakaras";
        entry.pic = "";
        entry.televizija = new Channel();
        entry.televizija.pavadinimas = "Kanalas 1";
        return entry;
    }
}
