/*
 * Shows the shows airing now on channel 1 as the start page, with pull-to-refresh and an alert
 * when the result is empty. onCreateView binds the views and adapter before calling loadShows.
 * loadShows marks the screen as loading and requests the list on the I/O scheduler. The outcome
 * returns on the main thread to showShows, which alone updates the adapter, spinner and alert. The
 * request is kept in subscription so onPause can cancel it, and debug log lines under TAG trace
 * creation and loading.
 */
package lt.brinoria.android.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lt.brinoria.android.R;
import lt.brinoria.android.TvApplication;
import lt.brinoria.android.adapter.CurrentShowAdapter;
import lt.brinoria.android.common.model.ProgramList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class MainPageFragment extends BaseFragment {

    public static final String TAG = MainPageFragment.class.getSimpleName();

    private CurrentShowAdapter adapter;

    private RelativeLayout alertLayout;

    private TextView alertText;

    private SwipeRefreshLayout refreshLayout;

    private Subscription subscription;

    /**
     * The section id stored here is not used for loading: loadShows always asks for channel 1.
     */
    public static MainPageFragment newInstance(String section_title, int section_id) {
        Log.d(TAG, "Creating");

        MainPageFragment fragment = new MainPageFragment();

        Bundle args = new Bundle();
        args.putString("section_title", section_title);
        args.putInt("section_id", section_id);
        fragment.setArguments(args);
        return  fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "Created");

        View rootView = inflater.inflate(R.layout.fragment_main_page, container, false);

        Log.d(TAG, "Inflated");

        this.alertText = (TextView) rootView.findViewById(R.id.alert_text);
        this.alertLayout = (RelativeLayout) rootView.findViewById(R.id.alert_layout);
        this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.refreshLayout.setNestedScrollingEnabled(true);
        }

        // A pull to refresh repeats the same channel-1 request and replaces the stored
        // subscription.
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadShows();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        RecyclerView recycler = (RecyclerView) rootView.findViewById(R.id.main_recycler_view);
        recycler.setLayoutManager(layoutManager);

        adapter = new CurrentShowAdapter(getActivity());

        recycler.setAdapter(adapter);

        Log.d(TAG, "Initialized");

        // This must come after the adapter and alert views are assigned, because showShows uses
        // them at once.
        loadShows();

        return rootView;
    }

    /**
     * Enters the loading state before requesting. Both an error and a result end it through
     * showShows. Each call replaces the stored subscription, so onPause() only cancels the latest
     * request.
     */
    private void loadShows() {
        showShows(null, true);

        TvApplication app = TvApplication.from(getActivity());

        subscription = app.getApiService()
                .listCurrent(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(app.getIoScheduler())
                .subscribe(new Subscriber<ProgramList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure null goes to the adapter and the alert decides from its item
                        // count, so an error reads the same as an empty list.
                        showShows(null, false);
                    }

                    @Override
                    public void onNext(ProgramList currentShows) {
                        showShows(currentShows, false);

                        Log.d(TAG, "Data loaded");
                    }
                });
    }

    @Override
    public void filter(String query) {
        adapter.getFilter().filter(query);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds the rows the adapter already holds; this does not restart a load that onPause
        // cancelled.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The check skips a subscription that was never created or has already finished or been
        // cancelled.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * While loading, only the spinner and alert change and the old rows stay visible. Otherwise
     * the result replaces the adapter data, and the alert with the current-shows message appears
     * only when no items remain.
     */
    public void showShows(ProgramList result, final boolean loading) {
        if (!loading) {
            adapter.setShows(result);
            adapter.notifyDataSetChanged();
        }

        this.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted rather than set directly, so the spinner state is applied on the UI
                // thread after the current call, including the first call from onCreateView.
                refreshLayout.setRefreshing(loading);
            }
        });

        if (loading) {
            this.alertLayout.setVisibility(View.GONE);
        } else if (adapter.getItemCount() == 0) {
            this.alertText.setText(R.string.alert_current_shows);

            this.alertLayout.setVisibility(View.VISIBLE);
        } else {
            this.alertLayout.setVisibility(View.GONE);
        }
    }
}
