/*
 * Checks MainActivity's section handling. Back leads from a section to the main page, and from the
 * main page to the home screen through an intent. The section shown survives the activity being
 * recreated. The ad frame holds one banner, and no full-screen ad shows while none is loaded.
 */
package lt.brinoria.android;

import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import lt.brinoria.android.activity.MainActivity;
import lt.brinoria.android.fragments.MainPageFragment;
import lt.brinoria.android.fragments.MyShowsFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Rule
    public ApiRule api = new ApiRule();

    @Test
    public void backLeadsFromASectionToTheMainPageAndFromThereHome() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.navigate(activity.getString(R.string.navigation_channels), R.id.nav_channels);
        // Idling the main looper lets the queued fragment change and posted work run before back
        // is pressed.
        shadowOf(getMainLooper()).idle();

        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals("Dabar eina", activity.getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof MainPageFragment);
        // The first back only swaps fragments, so no activity start is recorded.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // From the main page, back starts the home screen and leaves the activity running rather
        // than finishing it.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theSectionShownIsKeptWhenTheActivityIsCreatedAgain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The title passed is empty, yet the recreated activity shows "Mano laidos", so the
        // restored title comes from the section id.
        controller.get().navigate("", R.id.nav_my);
        shadowOf(getMainLooper()).idle();

        // recreate() destroys the activity and builds a new one from its saved state.
        MainActivity again = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("Mano laidos", again.getTitle().toString());
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof MyShowsFragment);
    }

    @Test
    public void theBannerSitsInTheAdFrameAndNoInterstitialShowsWhileNoneIsLoaded() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A minute of looper time lets any timed ad attempt run before the checks.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.MINUTES);

        ViewGroup adFrame = (ViewGroup) activity.findViewById(R.id.ad_frame);
        // The frame holds exactly one child, the banner view.
        assertEquals(1, adFrame.getChildCount());
        assertTrue(adFrame.getChildAt(0) instanceof AdView);
        // A shown interstitial would have stamped the time of the last one.
        assertEquals(0, ((TvApplication) activity.getApplication()).getLastUpdateTime());
    }
}
