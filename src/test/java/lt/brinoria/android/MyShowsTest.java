/*
 * Checks the My Shows section, which is opened through MainActivity.navigate. Favourite channel
 * ids stored through DatabaseManager shape the exact current-shows request the section sends.
 * Without favourites the section shows an alert, and its button leads on to the channels section.
 */
package lt.brinoria.android;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lt.brinoria.android.activity.MainActivity;
import lt.brinoria.android.common.DatabaseManager;
import lt.brinoria.android.common.model.ProgramList;
import lt.brinoria.android.fragments.ChannelsFragment;
import lt.brinoria.android.fragments.MyShowsFragment;

import static lt.brinoria.android.ApiRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyShowsTest {

    @Rule
    public ApiRule api = new ApiRule();

    /**
     * navigate takes the title and the menu id of the section, the same pair a menu tap would
     * give.
     */
    private MainActivity openMyShows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.navigate(activity.getString(R.string.navigation_my), R.id.nav_my);
        return activity;
    }

    /**
     * The section's fragment sits in R.id.container, and its own view holds the list and the
     * alert, so lookups go through it.
     */
    private static View page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    @Test
    public void theFavouriteChannelsAreAskedForAsOneCommaJoinedString() {
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        // await makes each write finish before the activity starts, so the favourites are there
        // when the section reads them.
        ApiRule.await(db.setFavourite(7, true));
        ApiRule.await(db.setFavourite(3, true));
        // The path pins the request: 0 first, then the favourites in ascending order, even though
        // 7 was stored before 3.
        api.answer("/api/current?ids=0,3,7", ApiRule.onAir("Kanalas 3", "Filmas", "Kanalas 7", "Žinios"));

        final MainActivity activity = openMyShows();
        // Checking the fragment type first keeps page() from reading the view of the section that
        // was shown before.
        ApiRule.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof MyShowsFragment
                && ((RecyclerView) page(activity).findViewById(R.id.main_recycler_view)).getChildCount() == 2);

        assertEquals("Mano laidos", activity.getTitle().toString());
        RecyclerView list = (RecyclerView) page(activity).findViewById(R.id.main_recycler_view);
        // Rows follow the order of the answer, so the second row carries the second channel.
        assertEquals("Kanalas 7", text(list.getChildAt(1), R.id.current_item_tv_title));
    }

    @Test
    public void withoutFavouritesTheAlertsButtonOpensTheChannels() {
        // With no favourites the request is ids=0 alone, and the empty answer leads to the alert.
        api.answer("/api/current?ids=0", new ProgramList());
        final MainActivity activity = openMyShows();
        ApiRule.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof MyShowsFragment
                && page(activity).findViewById(R.id.alert_layout).getVisibility() == View.VISIBLE);

        View page = page(activity);
        assertEquals(activity.getString(R.string.alert_my_shows), text(page, R.id.alert_text));
        assertEquals("Kanalai", text(page, R.id.alert_button));

        // The click swaps the container to ChannelsFragment, and the title follows.
        page.findViewById(R.id.alert_button).performClick();
        ApiRule.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof ChannelsFragment);
        assertEquals("Kanalai", activity.getTitle().toString());
    }
}
