/*
 * Builds MainActivity and checks the application class, the start title and the fixed drawer
 * sections. ApiRule answers no paths, so any request gets a 404, and the test doesn't wait for
 * loads.
 */
package lt.brinoria.android;

import android.support.design.widget.NavigationView;
import android.view.Menu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lt.brinoria.android.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public ApiRule api = new ApiRule();

    @Test
    public void startsOnTheMainPageWithTheFourSections() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof TvApplication);
        assertEquals("Dabar eina", activity.getTitle().toString());
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // With no genres stored, only the fixed sections are in the menu. DrawerTest shows a
        // stored genre adding a fifth item.
        assertEquals(4, menu.size());
        assertEquals("Mano laidos", menu.getItem(1).getTitle().toString());
        assertEquals("Kanalai", menu.getItem(3).getTitle().toString());
    }
}
