/*
 * Lists channels from the local database and lets the user refresh them from the API by swiping. A
 * refresh runs as a chain: genres are fetched and saved along with a timestamp preference, then
 * channels are fetched and saved, and the adapter's cursor is replaced by a fresh query. Favourite
 * channel ids are read in onCreate and again on each resume. setLoading() ties the spinner and
 * empty message to the adapter's count, so it needs the adapter in place whenever it is called
 * with false.
 */
package lt.brinoria.android.fragments;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Set;

import lt.brinoria.android.R;
import lt.brinoria.android.TvApplication;
import lt.brinoria.android.adapter.ChannelAdapter;
import lt.brinoria.android.common.DatabaseManager;
import lt.brinoria.android.common.GenresDateStore;
import lt.brinoria.android.common.model.ChannelList;
import lt.brinoria.android.common.model.GenreList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Subscriber;

/**
 * A fragment representing a list of Channels.
 */
public class ChannelsFragment extends BaseFragment {

    private ChannelAdapter adapter;

    private TextView alertText;
    private RelativeLayout emptyLayout;
    private SwipeRefreshLayout swipeRefresh;
    private Subscription genresSubscription;
    private Subscription channelsSubscription;

    /**
     * Favourite ids handed to the adapter; replaced on every resume.
     */
    private Set<Integer> selectedChannels;

    public ChannelsFragment() {
    }

    public static ChannelsFragment newInstance(String sectionTitle, int sectionId) {
        ChannelsFragment fragment = new ChannelsFragment();
        Bundle args = new Bundle();
        args.putString("section_title", sectionTitle);
        args.putInt("section_id", sectionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Favourite ids are loaded before the view so the adapter starts with them; they are
        // reloaded in onResume().
        selectedChannels = DatabaseManager.getFavouriteIds(getContext());
    }

    @Override
    public void filter(String query) {
        adapter.getFilter().filter(query);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channels, container, false);

        alertText = (TextView) view.findViewById(R.id.alert_text);
        emptyLayout = (RelativeLayout)view.findViewById(R.id.alert_layout);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            swipeRefresh.setNestedScrollingEnabled(true);
        }
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGenres();
            }
        });

        // Called before the adapter exists, which works because the true branch reads no adapter
        // state.
        setLoading(true);

        // Set the adapter
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.channels_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        // Starts from the channels already stored locally, with the favourite ids read in
        // onCreate.
        adapter = new ChannelAdapter(getContext(),
                DatabaseManager.getInstance(getContext()).queryChannels(null),
                selectedChannels);
        recyclerView.setAdapter(adapter);

        // Must follow the adapter assignment because the false branch reads adapter.getItemCount().
        // The channels come from local storage; the network refresh starts only on swipe.
        setLoading(false);

        return view;
    }

    /**
     * First step of the swipe refresh. On success it stops the spinner, starts saving the genres
     * without waiting for the result, records GENRES_DATE in the default shared preferences as the
     * current time in millis, and calls loadChannels(), which turns the spinner back on. On error
     * the chain stops and channels are not requested.
     */
    private void loadGenres() {
        setLoading(true);

        final TvApplication app = TvApplication.from(getContext());
        genresSubscription = app.getApiService()
                .listGenres()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(app.getIoScheduler())
                .subscribe(new Subscriber<GenreList>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {
                setLoading(false);
            }

            @Override
            public void onNext(GenreList genres) {
                setLoading(false);
                DatabaseManager.getInstance(ChannelsFragment.this.getContext()).saveGenres(genres).subscribe();

                //set genre update time
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChannelsFragment.this.getContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("GENRES_DATE", System.currentTimeMillis()).apply();

                loadChannels();
            }
        });
    }

    /**
     * Second step of the refresh. A null or empty response leaves the stored channels and the
     * cursor as they were; in every case onNext then saves the genres date through
     * GenresDateStore, whose completion callback does nothing.
     */
    private void loadChannels(){
        setLoading(true);

        final TvApplication app = TvApplication.from(getContext());
        channelsSubscription = app.getApiService()
                .listChannels()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(app.getIoScheduler())
                .subscribe(new Subscriber<ChannelList>() {
            @Override
            public void onCompleted() { }

            @Override
            public void onError(Throwable e) {
                setLoading(false);
            }

            @Override
            public void onNext(ChannelList channels) {
                // Only a non-empty list is saved, and saveChannels() stops the spinner once the
                // database write emits.
                if(channels != null && channels.size() > 0) {
                    saveChannels(channels);
                } else {
                    setLoading(false);
                }

                GenresDateStore.getInstance(ChannelsFragment.this.getContext()).saveGenresDateAsync()
                        .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        handleResult(aVoid);
                    }

                    public void handleResult(Void aVoid) {
                    }
                });
            }
        });
    }

    /**
     * Waits for the database save to emit, then re-queries every channel into the adapter and
     * stops the spinner; until then the adapter keeps showing the previous cursor.
     */
    private void saveChannels(ChannelList channels){
        DatabaseManager.getInstance(getContext()).saveChannels(channels)
                .subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                handleResult(aVoid);
            }

            public void handleResult(Void aVoid) {
                adapter.changeCursor(DatabaseManager.getInstance(getContext()).queryChannels(null));
                setLoading(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads favourites each time the section returns, so marks changed while it was hidden
        // show up.
        selectedChannels = DatabaseManager.getFavouriteIds(getContext());
        adapter.updateFavourites(selectedChannels);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both network requests of the refresh chain are cancelled, so their callbacks are not
        // delivered while the fragment is paused.
        if(genresSubscription != null && !genresSubscription.isUnsubscribed()) {
            genresSubscription.unsubscribe();
        }

        if(channelsSubscription != null && !channelsSubscription.isUnsubscribed()) {
            channelsSubscription.unsubscribe();
        }
    }

    /**
     * The spinner state is posted to the layout's queue; the empty message appears only when not
     * loading and the adapter has zero items.
     */
    public void setLoading(final boolean isLoading) {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(isLoading);
            }
        });

        if (isLoading) {
            emptyLayout.setVisibility(View.GONE);
        } else if (adapter.getItemCount() == 0) {
            alertText.setText(R.string.alert_channels);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }
}
