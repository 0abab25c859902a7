/*
 * Checks DatabaseManager's channel and favourites storage against the Robolectric application
 * context. Saved channels come back grouped by genre, with negative-id header rows, and can be
 * filtered by name. findChannel looks one up by name. Favourites keep only positive ids.
 */
package lt.brinoria.android.common;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lt.brinoria.android.ApiRule;
import lt.brinoria.android.common.model.Channel;

import static lt.brinoria.android.ApiRule.await;
import static lt.brinoria.android.ApiRule.channel;
import static lt.brinoria.android.ApiRule.channels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * getInstance is read once per test instance, and both the helpers and the assertions use that
     * same manager.
     */
    private final DatabaseManager db = DatabaseManager.getInstance(context);


    private void saveChannels(Channel... channels) {
        await(db.saveChannels(channels(channels)));
    }

    /** Rows as "id zanro_id zanras televizija", in stored order. */
    private List<String> rows(String filter) {
        List<String> rows = new ArrayList<>();
        // A null filter returns every stored row. The cursor is read through channelFromCursor and
        // closed once all rows are collected.
        Cursor cursor = db.queryChannels(filter);
        while (cursor.moveToNext()) {
            Channel c = DatabaseManager.channelFromCursor(cursor);
            rows.add(c.id + " " + c.zanro_id + " " + c.zanras + " " + c.televizija);
        }
        cursor.close();
        return rows;
    }

    @Test
    public void savesChannelsSortedByGenreUnderGenreHeadersExceptGenreZero() {
        saveChannels(channel(1, "Sporto 1", 2, "Sportas"),
                channel(2, "Info", 0, ""),
                channel(3, "Filmų kanalas", 1, "Filmai"),
                channel(4, "Sporto 2", 2, "Sportas"),
                channel(5, "Kino TV", 1, "Filmai"));

        // Genre 0's "Info" comes first with no header, and its empty zanras gives the double
        // space. Each other genre gets a header row first, with ids -1 and -2 in genre order and
        // an empty televizija, which shows as the trailing space.
        assertEquals(Arrays.asList("2 0  Info",
                "-1 1 Filmai ", "3 1 Filmai Filmų kanalas", "5 1 Filmai Kino TV",
                "-2 2 Sportas ", "1 2 Sportas Sporto 1", "4 2 Sportas Sporto 2"), rows(null));
    }

    @Test
    public void filtersChannelsByNameSubstringIgnoringAsciiCase() {
        saveChannels(channel(1, "TV Vienas", 1, "Bendri"),
                channel(2, "Trečias", 1, "Bendri"),
                channel(3, "TV Plius", 1, "Bendri"));

        // "tv" matches both "TV" names whatever the case, and "Trečias" matches neither filter.
        assertEquals(Arrays.asList("1 1 Bendri TV Vienas", "3 1 Bendri TV Plius"),
                rows("tv"));
        assertEquals(Arrays.asList("3 1 Bendri TV Plius"), rows("PLIUS"));
        // "trečias" finds "Trečias" although only the case of the first letter differs, and an
        // unknown name gives null.
        assertEquals(2, DatabaseManager.findChannel(context, "trečias").id);
        assertNull(DatabaseManager.findChannel(context, "Ketvirtas"));
    }

    @Test
    public void keepsOnlyPositiveFavouriteIdsUntilUnset() {
        await(db.setFavourite(7, true));
        // The negative id and zero are dropped, so only 7 is listed.
        await(db.setFavourite(-3, true));
        await(db.setFavourite(0, true));
        assertEquals("[7]", DatabaseManager.getFavouriteIds(context).toString());

        // Unsetting the only favourite leaves an empty list.
        await(db.setFavourite(7, false));
        assertEquals("[]", DatabaseManager.getFavouriteIds(context).toString());
    }
}
