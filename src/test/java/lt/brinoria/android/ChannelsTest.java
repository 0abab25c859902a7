/*
 * Tests the Kanalai section and the genre items of the drawer. The first test starts with the
 * alert showing, calls the pull-to-refresh listener, and waits until channels and genres are
 * stored and listed. Channels appear under genre headers, and after a recreation the genres are in
 * the drawer. The second test ticks a channel, waits until its id is stored as a favourite, and
 * checks the tick after recreation. openChannels and layOut are shared with the other test
 * classes.
 */
package lt.brinoria.android;

import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lt.brinoria.android.activity.MainActivity;
import lt.brinoria.android.common.DatabaseManager;
import lt.brinoria.android.common.model.Genre;
import lt.brinoria.android.common.model.GenreList;

import static lt.brinoria.android.ApiRule.channel;
import static lt.brinoria.android.ApiRule.channels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    @Rule
    public ApiRule api = new ApiRule();

    @Test
    public void pullToRefreshListsTheChannelsUnderTheirGenresAndPutsTheGenresInTheDrawer() throws Exception {
        GenreList genres = new GenreList();
        // The expectations below order the genres differently: the list puts Filmai's channels
        // first, while the drawer puts Sportas (seka 1) before Filmai (seka 2).
        genres.add(genre(1, "Filmai", 2));
        genres.add(genre(2, "Sportas", 1));
        api.answer("/api/genres", genres);
        api.answer("/api/channels", channels(channel(11, "Sporto TV", 2, "Sportas"),
                channel(12, "Kino TV", 1, "Filmai"), channel(13, "Kinas 2", 1, "Filmai")));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = openChannels(controller.get());
        View alert = controller.get().findViewById(R.id.alert_layout);
        // Nothing has been loaded yet, so the list shows the channels alert instead of rows.
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertEquals(controller.get().getString(R.string.alert_channels),
                ((TextView) alert.findViewById(R.id.alert_text)).getText().toString());

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) controller.get().findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout keeps its listener private, and setRefreshing(true) doesn't call it.
        // Reading the field lets the test trigger the same onRefresh a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Wait for both stores: 5 rows, which are 2 headers plus 3 channels, and 2 stored genres
        // for the drawer checked after recreation.
        ApiRule.idleUntil(() -> list.getAdapter().getItemCount() == 5 && storedGenres(list) == 2);

        assertEquals(Arrays.asList("# Filmai", "Kino TV", "Kinas 2", "# Sportas", "Sporto TV"), rows(list));
        assertEquals(View.GONE, alert.getVisibility());

        // The drawer is read from the recreated activity, which builds its menu from the genres
        // now stored.
        controller.recreate();
        Menu menu = ((NavigationView) controller.get().findViewById(R.id.navigation_view)).getMenu();
        List<String> drawer = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            drawer.add(menu.getItem(i).getTitle().toString());
        }
        // The four fixed sections come first, followed by the stored genres.
        assertEquals(Arrays.asList("Dabar eina", "Mano laidos", "Anonsai", "Kanalai", "Sportas", "Filmai"), drawer);
    }

    @Test
    public void aTickedChannelIsStoredAsFavouriteAndStaysTickedInTheRecreatedList() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Wait for the save, so that the list opened next has the channel.
        ApiRule.await(DatabaseManager.getInstance(controller.get())
                .saveChannels(channels(channel(11, "Sporto TV", 2, "Sportas"))));
        RecyclerView list = openChannels(controller.get());
        // Position 1, because position 0 is the Sportas header.
        CheckBox tick = (CheckBox) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.channel_item_favourite);
        assertFalse(tick.isChecked());

        tick.performClick();
        // The favourite is written in the background, so wait until the stored ids include 11.
        ApiRule.idleUntil(() -> DatabaseManager.getFavouriteIds(controller.get()).contains(11));

        controller.recreate();
        // Recreation replaced the views, so the list is looked up again rather than reused.
        RecyclerView recreated = (RecyclerView) controller.get().findViewById(R.id.channels_recycler_view);
        // 2 is the genre header plus the one channel.
        ApiRule.idleUntil(() -> recreated.getAdapter().getItemCount() == 2);
        layOut(recreated);
        assertTrue(((CheckBox) recreated.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.channel_item_favourite)).isChecked());
    }

    /** The drawer's "Kanalai" tap; returns the laid-out channel list. */
    static RecyclerView openChannels(MainActivity activity) {
        activity.navigate(activity.getString(R.string.navigation_channels), R.id.nav_channels);
        ApiRule.idleUntil(() -> activity.findViewById(R.id.channels_recycler_view) != null);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.channels_recycler_view);
        layOut(list);
        return list;
    }

    /**
     * Forces an exact measure and layout at 1080 by 1920 so that the holders for the rows exist at
     * once, without waiting for a frame.
     */
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static Genre genre(int id, String name, int order) {
        Genre genre = new Genre();
        genre.id = id;
        genre.zanras = name;
        genre.seka = order;
        return genre;
    }

    /**
     * Counts the stored genre rows and closes the cursor so it isn't left open between polls.
     */
    private static int storedGenres(View view) {
        Cursor cursor = DatabaseManager.getInstance(view.getContext()).queryGenres();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Each row as shown: "# genre" for a header row, else the channel name. */
    private static List<String> rows(RecyclerView list) {
        // A row counts as a header when its group title is visible; otherwise its channel title is
        // read.
        layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView header = (TextView) row.findViewById(R.id.channel_group_title);
            rows.add(header.getVisibility() == View.VISIBLE ? "# " + header.getText()
                    : ((TextView) row.findViewById(R.id.channel_item_title)).getText().toString());
        }
        return rows;
    }
}
