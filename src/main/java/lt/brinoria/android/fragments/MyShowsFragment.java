/*
 * Shows what is airing now for the shows the user marked as favourites, with pull-to-refresh and
 * an alert that links to the channel list. loadFavorites reads the favourite ids from
 * DatabaseManager and joins them into a comma-separated string. It then requests the matching
 * current shows on the I/O scheduler and hands the result to showShows on the main thread. Loads
 * start from onCreateView, from each pull and from every onResume. Each new load cancels the one
 * before it, and onPause cancels the last one.
 */
package lt.brinoria.android.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lt.brinoria.android.R;
import lt.brinoria.android.TvApplication;
import lt.brinoria.android.activity.MainActivity;
import lt.brinoria.android.adapter.CurrentShowAdapter;
import lt.brinoria.android.common.DatabaseManager;
import lt.brinoria.android.common.model.ProgramList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class MyShowsFragment extends BaseFragment {

    private CurrentShowAdapter adapter;

    private TextView alertText;

    private Button alertButton;

    private RelativeLayout alertLayout;

    private SwipeRefreshLayout refreshLayout;

    private Subscription subscription;

    public static MyShowsFragment newInstance(String section_title, int section_id) {
        MyShowsFragment fragment = new MyShowsFragment();
        Bundle args = new Bundle();
        args.putString("section_title", section_title);
        args.putInt("section_id", section_id);
        fragment.setArguments(args);
        return  fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_page, container, false);

        RecyclerView recycler = (RecyclerView) rootView.findViewById(R.id.main_recycler_view);

        this.alertLayout = (RelativeLayout) rootView.findViewById(R.id.alert_layout);
        this.alertText = (TextView) rootView.findViewById(R.id.alert_text);
        this.alertButton = (Button) rootView.findViewById(R.id.alert_button);

        // The text and button are set once here because showShows only toggles the alert's
        // visibility. The same my-shows message and channels button therefore appear every time
        // the list is empty.
        this.alertText.setText(R.string.alert_my_shows);
        this.alertButton.setText(R.string.navigation_channels);
        this.alertButton.setVisibility(View.VISIBLE);

        this.alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes MainActivity hosts this fragment; the null check covers a click
                // that arrives after the fragment has been detached.
                MainActivity activity = (MainActivity) getActivity();

                if (activity != null) {
                    activity.navigate(getString(R.string.navigation_channels), R.id.nav_channels);
                }
            }
        });

        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        this.adapter = new CurrentShowAdapter(getActivity());

        recycler.setAdapter(this.adapter);

        this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.refreshLayout.setNestedScrollingEnabled(true);
        }

        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFavorites();
            }
        });

        loadFavorites();

        return rootView;
    }

    private void loadFavorites() {
        showShows(null, true);

        Set<Integer> ids = DatabaseManager.getFavouriteIds(getActivity());

        // Adding 0 means the set is never empty, so the joined string always holds at least one
        // id.
        ids.add(0);

        List<String> strIds = new ArrayList<>();

        for (Integer id : ids) {
            strIds.add(Integer.toString(id));
        }

        // For example, favourites 3 and 7 plus the added 0 give a string such as 0,3,7, ordered as
        // the set iterates.
        String idsData = TextUtils.join(",", strIds.toArray());

        TvApplication app = TvApplication.from(getActivity());

        // A load still running is dropped, so only the newest one reports back.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        subscription = app.getApiService()
                .listCurrentByIds(idsData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(app.getIoScheduler())
                .subscribe(new Subscriber<ProgramList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error clears the list through setShows(null), after which the alert
                        // appears if the adapter holds no items.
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

        // onResume follows onCreateView, so the load started there is replaced at once by the one
        // below, which unsubscribes it first. The rebind here keeps the existing rows shown in the
        // meantime.
        this.adapter.notifyDataSetChanged();

        // Favourites are reloaded every time onResume() runs, so the list follows what is stored at that
        // moment, not only what was stored at creation.
        loadFavorites();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * While loading, the rows stay and only the spinner starts. A finished load replaces the
     * adapter data and shows the alert when the adapter reports zero items, without changing the
     * alert's text.
     */
    public void showShows(ProgramList result, final boolean loading) {
        if (!loading) {
            this.adapter.setShows(result);
            this.adapter.notifyDataSetChanged();
        }

        this.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(loading);
            }
        });

        if (loading) {
            this.alertLayout.setVisibility(View.GONE);
        } else if (this.adapter.getItemCount() == 0) {
            this.alertLayout.setVisibility(View.VISIBLE);
        } else {
            this.alertLayout.setVisibility(View.GONE);
        }
    }
}
