/*
 * Lists the shows now airing on one channel, with pull-to-refresh and an alert when the result is
 * empty. onCreateView sets up the views and adapter, then calls loadShows. loadShows puts the
 * screen into its loading state and queries the API service off the main thread. The result or
 * failure comes back on the main thread to showShows, the single place that updates the adapter,
 * spinner and alert. onPause cancels the request held in subscription.
 */
package lt.brinoria.android.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class CurrentShowsFragment extends BaseFragment {

    private CurrentShowAdapter adapter;

    private RelativeLayout alertLayout;

    private TextView alertText;

    private SwipeRefreshLayout refreshLayout;

    private Subscription subscription;

    public static CurrentShowsFragment newInstance(String section_title, int section_id) {
        CurrentShowsFragment fragment = new CurrentShowsFragment();

        Bundle args = new Bundle();
        args.putString("section_title", section_title);
        args.putInt("section_id", section_id);
        fragment.setArguments(args);
        return  fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_current_shows, container, false);

        int channelId = getSectionId();

        // A section id of zero or below falls back to channel 1, so a page created with section_id
        // 0 still loads channel 1.
        if (channelId <= 0) {
            channelId = 1;
        }

        this.alertText = (TextView) rootView.findViewById(R.id.alert_text);
        this.alertLayout = (RelativeLayout) rootView.findViewById(R.id.alert_layout);
        this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.refreshLayout.setNestedScrollingEnabled(true);
        }

        // The final copy lets the refresh listener capture the corrected id, so every pull reloads
        // the same channel as the first load.
        final int loadSectionId = channelId;
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadShows(loadSectionId);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        RecyclerView recycler = (RecyclerView) rootView.findViewById(R.id.current_shows_recycler_view);
        recycler.setLayoutManager(layoutManager);

        this.adapter = new CurrentShowAdapter(getActivity());

        recycler.setAdapter(this.adapter);

        loadShows(channelId);

        return rootView;
    }

    /**
     * Enters the loading state before requesting. Both an error and a result end it through
     * showShows. Each call replaces the stored subscription, so onPause() can only cancel the latest
     * request.
     */
    private void loadShows(int channelId) {
        showShows(null, true);

        TvApplication app = TvApplication.from(getActivity());

        // The call runs on the application's I/O scheduler, while onNext and onError are delivered
        // on the main thread, where showShows may touch views.
        subscription = app.getApiService()
                .listCurrent(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(app.getIoScheduler())
                .subscribe(new Subscriber<ProgramList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure is shown like an empty result: null goes to the adapter, the
                        // spinner stops, and the alert appears if the adapter then holds no items.
                        showShows(null, false);
                    }

                    @Override
                    public void onNext(ProgramList currentShows) {
                        showShows(currentShows, false);
                    }
                });
    }

    @Override
    public void filter(String query) {
        this.adapter.getFilter().filter(query);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This only rebinds rows from data the adapter already holds. No request starts here, so a
        // load cancelled in onPause waits for the next pull.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * With loading true the spinner starts and the alert hides while the old rows stay. With
     * loading false the result replaces the adapter data, the spinner stops, and the alert appears
     * only when the adapter reports zero items.
     */
    public void showShows(ProgramList result, final boolean loading) {
        if (!loading) {
            this.adapter.setShows(result);
            this.adapter.notifyDataSetChanged();
        }

        // setRefreshing is posted to the refresh layout so it runs later on the UI thread, after
        // onCreateView has returned the view for the first call.
        this.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(loading);
            }
        });

        if (loading) {
            this.alertLayout.setVisibility(View.GONE);
        } else if (this.adapter.getItemCount() == 0) {
            this.alertText.setText(R.string.alert_current_shows);

            this.alertLayout.setVisibility(View.VISIBLE);
        } else {
            this.alertLayout.setVisibility(View.GONE);
        }
    }
}
