/*
 * Hosts the app's single content area and switches it between sections picked from a navigation
 * drawer, whose genre entries are read from the local database at start. navigate() maps a menu id
 * to a BaseFragment, showFragment() swaps it into the container, and currentFragment then receives
 * search-box text through filter() and supplies the id and title saved across recreation. A banner
 * ad is loaded once, while an interstitial is checked on each resume and shown after a random
 * delay when more than fifteen minutes have passed since the time kept by TvApplication. Back
 * handling, state saving and search all rely on currentFragment being set, which onCreate ensures
 * by always navigating.
 */
package lt.brinoria.android.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import lt.brinoria.android.R;
import lt.brinoria.android.TvApplication;
import lt.brinoria.android.common.Counter;
import lt.brinoria.android.common.DatabaseManager;
import lt.brinoria.android.fragments.BaseFragment;
import lt.brinoria.android.fragments.ChannelsFragment;
import lt.brinoria.android.fragments.CurrentShowsFragment;
import lt.brinoria.android.fragments.DaysFragment;
import lt.brinoria.android.fragments.MainPageFragment;
import lt.brinoria.android.fragments.MyShowsFragment;

/**
 * Main activity
 */
public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Fragment now in the container, set by showFragment(); back handling, state saving and search
     * read it without a null check except onQueryTextChange.
     */
    private BaseFragment currentFragment;
    private Toolbar toolbar;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    /**
     * Created once in onCreate; its listener requests a new ad each time one is dismissed, so a
     * fresh ad is being loaded for the next show.
     */
    private InterstitialAd interstitialAd;

    /**
     * Main-thread handler that carries both the resume check and the delayed ad show; onPause
     * removes only the check, onDestroy removes everything queued on it.
     */
    final Handler handler = new Handler();
    /**
     * One-shot check posted on resume; onPause clears it to null, so each onResume builds a new
     * one.
     */
    Runnable refreshRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "Starting activity");
        setContentView(R.layout.activity_main);
        setupToolbar();
        setupBannerAd();
        setupInterstitialAd();

        // Set up the navigation view
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // The callback reads drawerLayout, which is assigned further down in onCreate; that works
        // because the callback only runs after onCreate has returned.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                drawerLayout.closeDrawers();
                navigate(menuItem.getTitle().toString(), menuItem.getItemId());
                return true;
            }
        });

        // Set up the drawer and the toggle to open/close it
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Opening or closing the drawer invalidates the options menu, so onCreateOptionsMenu runs
        // again and hides or restores the search box to match.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,

                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                MainActivity.this.supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                MainActivity.this.supportInvalidateOptionsMenu();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        // Matches the toggle icon in the toolbar to the drawer's current open or closed state.
        drawerToggle.syncState();

        // Genre items must exist before navigate() below, so a restored genre section can find its
        // menu item and mark it checked.
        populateMenu(navigationView.getMenu());

        // A fresh start opens the main page; after recreation the id and title stored by
        // onSaveInstanceState are replayed through navigate(), which builds a new fragment and
        // replaces whatever the container holds.
        if (savedInstanceState == null) {
            navigate(getString(R.string.navigation_main), R.id.nav_main);
        } else {
            navigate(savedInstanceState.getString("nav_title"), savedInstanceState.getInt("nav_id"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the interstitial timing is re-evaluated each
        // time.
        checkInterstitialAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a check that has not run yet; an ad show already scheduled by an earlier check
        // stays queued until onDestroy.
        if (refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
            refreshRunnable = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops an ad show still waiting out its delay, so it cannot appear once the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    //save current section
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the section so onCreate can rebuild it with navigate(); currentFragment is
        // non-null here because onCreate always navigates.
        savedInstanceState.putInt("nav_id", currentFragment.getSectionId());
        savedInstanceState.putString("nav_title", currentFragment.getSectionTitle());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Copies each genre row from columns 0, 1 and 2 into a Counter, sorts them by value ascending,
     * and adds one checkable item per genre to the navGrp_groups group, using index as the item
     * id, value as the menu order and label as the title. These item ids later reach navigate(),
     * where they fall to the default branch.
     */
    private void populateMenu(Menu menu) {
        List<Counter> items = new ArrayList<>();
        DatabaseManager dbMgr = DatabaseManager.getInstance(this);
        //add categories
        Cursor cursor = dbMgr.queryGenres();
        while (cursor.moveToNext()) {
            Counter c = new Counter(cursor.getString(1), cursor.getInt(2), cursor.getInt(0));
            items.add(c);
        }
        // Closed right after reading; only the copied Counters are used afterwards.
        cursor.close();

        // Ascending by value, with ties kept in query order because Collections.sort is stable;
        // e.g. values 3, 1, 2 come out as 1, 2, 3.
        Collections.sort(items, new Comparator<Counter>() {
            @Override
            public int compare(Counter object1, Counter object2) {
                if (object1.value < object2.value) return -1;
                else if (object1.value == object2.value)
                    return 0;
                else
                    return 1;
            }
        });

        for (Counter counter : items) {
            MenuItem menuItem = menu.add(R.id.navGrp_groups, counter.index, counter.value, counter.label);
            menuItem.setCheckable(true);
            menuItem.setChecked(false);
        }
    }

    /**
     * The four fixed sections ignore the title argument and use their own string resources; any
     * other id, such as a genre item's, opens a CurrentShowsFragment with the given title and id.
     * Afterwards the matching drawer item is checked when the menu contains one.
     */
    public void navigate(String title, int menuId) {
        BaseFragment f;

        switch (menuId) {
            case (R.id.nav_main):
                f = MainPageFragment.newInstance(getString(R.string.navigation_main), R.id.nav_main);
                break;
            case (R.id.nav_my):
                f = MyShowsFragment.newInstance(getString(R.string.navigation_my), R.id.nav_my);
                break;
            case (R.id.nav_announcements):
                f = DaysFragment.newInstance(getString(R.string.navigation_announcements), R.id.nav_announcements);
                break;
            case (R.id.nav_channels):
                f = ChannelsFragment.newInstance(getString(R.string.navigation_channels), R.id.nav_channels);
                break;
            default:
                f = CurrentShowsFragment.newInstance(title, menuId);
        }

        if (f != null) {
            showFragment(f);

            MenuItem menuItem = navigationView.getMenu().findItem(menuId);
            if (menuItem != null) {
                menuItem.setChecked(true);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Something is wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Show activity fragment
     */
    private void showFragment(BaseFragment fragment) {
        // currentFragment changes at once, although commit() only schedules the replacement to run
        // later on the main thread.
        currentFragment = fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, currentFragment);

        transaction.commit();
        // The toolbar title comes from the fragment's arguments, so it is an empty string for a
        // fragment built without them.
        setTitle(currentFragment.getSectionTitle());
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.actionbar_text));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Builds the banner in code and attaches it to ad_frame when the layout has one; the request
     * is made even when that frame is null.
     */
    private void setupBannerAd() {
        AdView mAdView = new AdView(this);
        mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        mAdView.setAdSize(AdSize.BANNER);

        FrameLayout adFrame = (FrameLayout) findViewById(R.id.ad_frame);
        if (adFrame != null) {
            adFrame.addView(mAdView);
        }

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    private void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });

        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Posts one check to the main-thread handler. If the interstitial is loaded and more than
     * 900,000 ms (15 × 60 × 1000) have passed since TvApplication's stored time, it stamps the
     * time first and then schedules the show, so another resume within fifteen minutes will not
     * qualify again. E.g. a stored time of 0 with now at 900,001 qualifies, but exactly 900,000
     * does not.
     */
    private void checkInterstitialAd() {
        final TvApplication app = (TvApplication) getApplication();
        if (refreshRunnable == null) {
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    if(app != null && interstitialAd != null) {
                        long lastUpdate = app.getLastUpdateTime();
                        long now = System.currentTimeMillis();

                        if (interstitialAd.isLoaded() && (now - lastUpdate) > 15 * 60 * 1000) {
                            app.updateLastUpdateTime();
                            scheduleInterstitialAd();
                        }
                    }
                }
            };
        }

        handler.post(refreshRunnable);
    }

    /**
     * Waits a random 5,000 to 29,999 ms (nextInt(25000) gives 0 to 24,999, plus 5,000) and then
     * shows the ad only if it is still loaded at that moment.
     */
    private void scheduleInterstitialAd() {
        Random r = new Random();
        int delayMillis = r.nextInt(25000) + 5000;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        }, delayMillis);
    }

    //check if drawer is open
    private boolean isDrawerOpen() {
        // A null drawerLayout counts as a closed drawer.
        return (drawerLayout != null) && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // If the drawer is open, hide action items related to the content view
        boolean drawerOpen = isDrawerOpen();
        // With the drawer open the menu is not inflated at all, and the toggle's invalidation
        // brings it back on close. The SearchView is kept expanded, its focus is cleared so it
        // starts unfocused, and its text changes are routed to this activity.
        if (!drawerOpen) {

            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);

            // Associate searchable configuration with the SearchView
            final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(this);
            searchView.setQueryHint(getString(R.string.search_hint));
            searchView.setIconified(false);
            searchView.setIconifiedByDefault(false);
            searchView.clearFocus();

            // Called on each rebuild of the menu, so the home button stays enabled after every
            // drawer toggle.
            enableHomeButton();

            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is acted on, but every item is reported as handled by returning true,
        // so none reaches the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        return true;
    }


    /**
     * Enables the home button in the action bar
     */
    public void enableHomeButton() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * Handle back button click
     */
    @Override
    public void onBackPressed() {
        // Any section other than main returns to main instead of leaving; on main, a HOME intent
        // brings up the launcher while this activity stays in its task instead of being finished.
        if (currentFragment.getSectionId() != R.id.nav_main) {
            navigate(getString(R.string.navigation_main), R.id.nav_main);
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets SearchView run its default submit handling, which uses the
        // searchable info set in onCreateOptionsMenu.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Each keystroke filters the current section live; the change counts as handled only while
        // a fragment is showing.
        boolean consumed = false;

        if (currentFragment != null) {
            currentFragment.filter(query);
            consumed = true;
        }

        return consumed;
    }

}
