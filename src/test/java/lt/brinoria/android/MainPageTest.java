/*
 * Checks the main page's list of channels on air. It registers a fake answer for the current-shows
 * request and lets MainActivity load it. It then reads each row's title, time and title lines, the
 * second next line and the progress bar. A second test leaves the request unanswered and expects
 * the alert instead.
 */
package lt.brinoria.android;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lt.brinoria.android.activity.MainActivity;
import lt.brinoria.android.common.model.ProgramList;
import lt.brinoria.android.common.model.UpcomingShow;

import static lt.brinoria.android.ApiRule.clock;
import static lt.brinoria.android.ApiRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    @Rule
    public ApiRule api = new ApiRule();

    @Test
    public void listsTheShowsOnAirWithTheirNextShows() {
        // The names come in channel and title pairs, so this gives two programs. The first row's
        // next-line check reads kitos_laidos.get(0) as "Po to 0", so it relies on onAir already
        // filling one entry there.
        final ProgramList shows = ApiRule.onAir("Kanalas 1", "Labas rytas", "Žinių TV", "Žinios");
        final UpcomingShow later = new UpcomingShow();
        later.laikas = clock(90);
        later.pavadinimas = "Filmas";
        // Added after the entry onAir supplies, this becomes the second upcoming show that feeds
        // the next2 line.
        shows.get(0).kitos_laidos.add(later);
        // Without kitos_laidos the next_ fields give the first next line, and there is no second.
        shows.get(1).kitos_laidos = null;
        shows.get(1).next_laikas = clock(30);
        shows.get(1).next_pavadinimas = "Orai";
        api.answer("/api/current/1", shows);

        // setup() takes the activity through create, start and resume, and the main page starts
        // its load from there, so the test makes no request itself.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.main_recycler_view);
        // The rows only appear once the answer has been handled, so the test waits for them before
        // reading any child view.
        ApiRule.idleUntil(() -> list.getChildCount() == 2);

        View first = list.getChildAt(0);
        assertEquals("Kanalas 1", text(first, R.id.current_item_tv_title));
        // Each time line is built as the time, one space, then the title.
        assertEquals(shows.get(0).laikas + " Labas rytas", text(first, R.id.current_item_title));
        assertEquals(shows.get(0).kitos_laidos.get(0).laikas + " Po to 0", text(first, R.id.current_item_next_title));
        assertEquals(later.laikas + " Filmas", text(first, R.id.current_item_next2_title));
        assertEquals(View.VISIBLE, first.findViewById(R.id.current_item_next2_title).getVisibility());
        int progress = ((android.widget.ProgressBar) first.findViewById(R.id.current_progress)).getProgress();
        // onAir's times are expected to put now near the middle of the first show. The 40 to 60
        // window leaves room for the clock moving while the test runs.
        assertTrue(progress > 40 && progress < 60);

        View second = list.getChildAt(1);
        assertEquals(shows.get(1).next_laikas + " Orai", text(second, R.id.current_item_next_title));
        // With no second upcoming show, the line is GONE rather than INVISIBLE, so it takes no
        // space in the row.
        assertEquals(View.GONE, second.findViewById(R.id.current_item_next2_title).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.alert_layout).getVisibility());
    }

    @Test
    public void aFailedLoadShowsTheAlert() {
        // No answer is registered here, so the load is expected to fail.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View alert = activity.findViewById(R.id.alert_layout);
        ApiRule.idleUntil(() -> alert.getVisibility() == View.VISIBLE);

        // The message is the alert_current_shows resource, so it follows the app's strings rather
        // than a literal.
        assertEquals(activity.getString(R.string.alert_current_shows), text(alert, R.id.alert_text));
    }
}
