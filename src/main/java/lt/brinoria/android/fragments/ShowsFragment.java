/*
 * Shows one channel's schedule for one day. The yyyy-MM-dd date comes from the fragment arguments
 * and the channel from the hosting ChannelActivity. loadShows requests the day's list on the I/O
 * scheduler and keeps only valid shows whose day field matches the page date. It fills in each
 * show's end time from the next show's start and passes the list to showShows on the main thread.
 * showShows fills the adapter and, when the page is for today, scrolls to the show currently
 * airing; it also drives the refresh spinner and the empty alert.
 */
package lt.brinoria.android.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import lt.brinoria.android.R;
import lt.brinoria.android.TvApplication;
import lt.brinoria.android.activity.ChannelActivity;
import lt.brinoria.android.adapter.ShowAdapter;
import lt.brinoria.android.common.model.CurrentShow;
import lt.brinoria.android.common.model.ShowList;

import org.joda.time.DateTime;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class ShowsFragment extends Fragment {

    private ShowAdapter adapter;

    private LinearLayoutManager layoutManager;

    private RelativeLayout alertLayout;

    private TextView alertText;

    private SwipeRefreshLayout refreshLayout;

    private Subscription subscription;

    /**
     * The date string is stored under date and read back by getDate. It must parse with
     * DateTime.parse in showShows, and the request sends it unchanged.
     */
    public static ShowsFragment newInstance(String date) {
        ShowsFragment fragment = new ShowsFragment();

        Bundle args = new Bundle();
        args.putString("date", date);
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

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity context = getActivity();

        View rootView = inflater.inflate(R.layout.fragment_shows, container, false);

        this.alertText = (TextView) rootView.findViewById(R.id.alert_text);
        this.alertLayout = (RelativeLayout) rootView.findViewById(R.id.alert_layout);
        this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.refreshLayout.setNestedScrollingEnabled(true);
        }

        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadShows();
            }
        });

        this.adapter = new ShowAdapter(context);

        RecyclerView recycler = (RecyclerView) rootView.findViewById(R.id.shows_recycler_view);

        this.layoutManager = new LinearLayoutManager(context);

        recycler.setLayoutManager(this.layoutManager);
        recycler.setAdapter(this.adapter);

        loadShows();

        return rootView;
    }

    public void loadShows() {
        showShows(null, true);

        // Kept final so the subscriber can compare each show's day field with the same date that
        // was requested.
        final String day = getDate();

        TvApplication app = TvApplication.from(getActivity());

        subscription = app.getApiService()
                .listShows(getChannelId(), day)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(app.getIoScheduler())
                .subscribe(new Subscriber<ShowList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showShows(null, false);
                    }

                    @Override
                    public void onNext(ShowList result) {
                        ShowList filtered = new ShowList();

                        for (CurrentShow show : result) {
                            // Shows from other days in the response, or shows failing isValid, are
                            // dropped; the day comparison ignores case.
                            if (show.diena.equalsIgnoreCase(day) && show.isValid()) {
                                filtered.add(show);
                            }
                        }

                        // each show ends when the next one starts; the last one ends at its own start
                        if (filtered.size() > 0) {
                            int last = filtered.size() - 1;

                            Date prevDate = null;

                            // Walking backwards carries the following show's start in prevDate.
                            // With starts 10:00, 11:30 and 13:00, the ends become 11:30, 13:00 and
                            // 13:00.
                            for (int i = last; i >= 0; i--) {
                                CurrentShow current = filtered.get(i);

                                // Seeding prevDate with the last show's own start gives that show
                                // a zero-length slot.
                                if (i == last) {
                                    prevDate = current.getStartDate();
                                }

                                current.setEndDate(prevDate);
                                prevDate = current.getStartDate();
                            }
                        }

                        showShows(filtered, false);
                    }
                });
    }

    public void showShows(ShowList result, final boolean loading) {
        if (!loading) {
            this.adapter.setShows(result);
            this.adapter.notifyDataSetChanged();

            // DateTime.parse needs the date argument in ISO form such as yyyy-MM-dd. It runs after
            // every finished load, including one that ended in onError.
            DateTime pageDate = DateTime.parse(getDate());

            Calendar current_time = Calendar.getInstance();

            // before 04:00 the time counts as part of the previous day
            if (current_time.get(Calendar.HOUR_OF_DAY) < 4) {
                // For example, at 02:30 on day 15 the clock moves back to day 14, so the day-14
                // page counts as today and scrolls.
                current_time.add(Calendar.HOUR_OF_DAY, -24);
            }

            // Only the day of the month is compared between the page date and the adjusted clock.
            if (pageDate.getDayOfMonth() == current_time.get(Calendar.DAY_OF_MONTH)) {
                // The result is checked because a failed load passes null.
                if (result != null && result.size() > 0) {
                    // getCurrentShowPosition picks the row to bring into view; the offset 0 puts
                    // it flush with the list's top edge.
                    int first_idx = result.getCurrentShowPosition();

                    this.layoutManager.scrollToPositionWithOffset(first_idx, 0);
                }
            }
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
            this.alertText.setText(R.string.alert_shows);

            this.alertLayout.setVisibility(View.VISIBLE);
        } else {
            this.alertLayout.setVisibility(View.GONE);
        }
    }

    public String getDate() {
        return this.getArguments().getString("date");
    }

    public int getChannelId() {
        // Requires the host activity to be a ChannelActivity; any other host fails the cast.
        return ((ChannelActivity) getActivity()).getChannelId();
    }

    public void filter(String query) {

    }
}
