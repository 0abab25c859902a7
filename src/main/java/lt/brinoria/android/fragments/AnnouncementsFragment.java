/*
 * Shows one day's programme entries in a grid with pull-to-refresh and an empty-state message. The
 * date string passed to newInstance is kept in the arguments and used both to query the API and to
 * keep only entries whose diena field matches it. loadAnnouncements() and showAnnouncements()
 * drive the spinner, the adapter and the empty message together, and the pending request is
 * cancelled on pause. Unlike the drawer sections it does not extend BaseFragment; DaysFragment
 * calls its public filter() on the visible page.
 */
package lt.brinoria.android.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lt.brinoria.android.R;
import lt.brinoria.android.TvApplication;
import lt.brinoria.android.adapter.AnnouncementAdapter;
import lt.brinoria.android.common.model.ProgramEntry;
import lt.brinoria.android.common.model.ProgramEntryList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

/**
 * General announcements for some day
 */
public class AnnouncementsFragment extends Fragment {
    private AnnouncementAdapter adapter;

    private TextView alertText;
    private RelativeLayout emptyLayout;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Current network request; each load replaces it and onPause cancels it.
     */
    private Subscription subscription;

    public AnnouncementsFragment() {
        super();
    }

    public static AnnouncementsFragment newInstance(String dateStr) {
        AnnouncementsFragment fragment = new AnnouncementsFragment();
        Bundle args = new Bundle();
        args.putString("date", dateStr);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists here because onCreateView runs before onResume.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Context ctx = getContext();
        View view = inflater.inflate(R.layout.fragment_anns, container, false);

        alertText = (TextView) view.findViewById(R.id.alert_text);
        emptyLayout = (RelativeLayout)view.findViewById(R.id.alert_layout);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            swipeRefresh.setNestedScrollingEnabled(true);
        }
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAnnouncements();
            }
        });

        // Set the adapter
        adapter = new AnnouncementAdapter(ctx);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.anns_recycler_view);
        // Trying to guess a reasonable number of columns to show
        int desiredItemWidth = 600;
        // Integer division truncates before Math.round sees the value, so 1080 px gives 1 column,
        // 1200 or 1440 px gives 2, and anything under 600 px gives 0, which max lifts to 1.
        int numColumns = Math.max(1, Math.round(ctx.getResources().getDisplayMetrics().widthPixels / desiredItemWidth));
        recyclerView.setLayoutManager(new GridLayoutManager(ctx, numColumns));
        recyclerView.setAdapter(adapter);

        // Load new data
        loadAnnouncements();

        return view;
    }

    /**
     * Shows the spinner, then requests the date's list on TvApplication's IO scheduler with
     * results delivered on the main thread. The response is filtered again by a case-insensitive
     * date match before display; an error passes null to the adapter and leads to the empty
     * message.
     */
    public void loadAnnouncements() {
        showAnnouncements(null, true);
        final String date = getDate();

        final TvApplication app = TvApplication.from(getContext());
        subscription = app.getApiService()
                .listAnnouncements(date)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(app.getIoScheduler())
                .subscribe(new Subscriber<ProgramEntryList>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        showAnnouncements(null, false);
                    }

                    @Override
                    public void onNext(ProgramEntryList programEntries) {
                        //filter programs by date
                        ProgramEntryList filtered = new ProgramEntryList();
                        for (ProgramEntry it : programEntries){
                            if(it.diena.equalsIgnoreCase(date))
                                filtered.add(it);
                        }
                        showAnnouncements(filtered, false);
                    }
                });
    }

    /**
     * With isLoading true it only starts the spinner and hides the empty message, leaving the
     * current items in place; with false it hands the list (null after an error) to the adapter,
     * stops the spinner, and shows the alert text when the adapter then reports no items.
     */
    public void showAnnouncements(final ProgramEntryList list, final boolean isLoading) {
        if(!isLoading) {
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }

        // The refresh state is applied through post(), so it runs from the view's message queue
        // rather than immediately.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(isLoading);
            }
        });

        if (isLoading) {
            emptyLayout.setVisibility(View.GONE);
        } else if (adapter.getItemCount() == 0) {
            alertText.setText(R.string.alert_anns);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the date given to newInstance, which DaysFragment formats as yyyy-MM-dd.
     */
    public String getDate() {
        return getArguments().getString("date");
    }

    /**
     * Delegates to the adapter's Filter, whose filter() call works asynchronously under the
     * android.widget.Filter contract.
     */
    public void filter(String query) {
        adapter.getFilter().filter(query);
    }
}
