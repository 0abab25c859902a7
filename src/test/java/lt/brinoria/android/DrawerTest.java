/*
 * Stores one genre, Sportas with id 2, before building the activity, so the drawer has a fifth
 * item. ApiRule serves that genre's programs on air at /api/current/2. The test performs the
 * genre's drawer item and waits for the single program row. It then checks the title, the checked
 * item, the fragment in the container and the row's channel.
 */
package lt.brinoria.android;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lt.brinoria.android.activity.MainActivity;
import lt.brinoria.android.common.DatabaseManager;
import lt.brinoria.android.common.model.Genre;
import lt.brinoria.android.common.model.GenreList;
import lt.brinoria.android.fragments.CurrentShowsFragment;

import static lt.brinoria.android.ApiRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Rule
    public ApiRule api = new ApiRule();

    @Test
    public void aStoredGenreItemOpensThatGenresShowsOnAir() {
        GenreList genres = new GenreList();
        Genre sport = new Genre();
        sport.id = 2;
        sport.zanras = "Sportas";
        sport.seka = 3;
        genres.add(sport);
        // Saved and awaited before the activity is built, so the drawer built at start already
        // includes it.
        ApiRule.await(DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).saveGenres(genres));
        api.answer("/api/current/2", ApiRule.onAir("Sporto kanalas", "Futbolas"));

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        assertEquals(5, menu.size());
        // The genre follows the four fixed sections at index 4.
        assertEquals("Sportas", menu.getItem(4).getTitle().toString());

        // The genre item is found by 2, the genre's id, here and in findItem below, so the
        // drawer's item ids follow genre ids.
        menu.performIdentifierAction(2, 0);
        // The list is null until the fragment's view exists, and empty until the answer arrives.
        ApiRule.idleUntil(() -> {
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.current_shows_recycler_view);
            return list != null && list.getChildCount() == 1;
        });

        assertEquals("Sportas", activity.getTitle().toString());
        assertTrue(menu.findItem(2).isChecked());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof CurrentShowsFragment);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.current_shows_recycler_view);
        // The row shows the program's televizija from onAir, as its channel title.
        assertEquals("Sporto kanalas", text(list.getChildAt(0), R.id.current_item_tv_title));
    }
}
