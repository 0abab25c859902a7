/*
 * Adapter for the "on now" list of Program rows. Each row shows the channel name, the current
 * title with a progress bar, up to two following titles and the channel logo. Tapping a row looks
 * up the channel in the database by televizija and opens ChannelActivity. It keeps a full list and
 * a visible list. Its Filter matches the channel name or title off the UI thread and publishes the
 * visible list.
 */
package lt.brinoria.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.bumptech.glide.Glide;

import lt.brinoria.android.R;
import lt.brinoria.android.activity.ChannelActivity;
import lt.brinoria.android.common.CurrentViewHolder;
import lt.brinoria.android.common.DatabaseManager;
import lt.brinoria.android.common.model.Channel;
import lt.brinoria.android.common.model.Program;
import lt.brinoria.android.common.model.ProgramList;
import lt.brinoria.android.common.model.UpcomingShowList;

public class CurrentShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {

    private Context context;
    private ProgramList allShows;
    private ProgramList visibleShows;
    private CurrentShowFilter filter;

    public CurrentShowAdapter(Context context) {
        this.context = context;
        allShows = new ProgramList();
        visibleShows = new ProgramList();
        getFilter();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_current_show, parent, false);
        return new CurrentViewHolder(v, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final CurrentViewHolder holder = (CurrentViewHolder) viewHolder;
        final Program show = visibleShows.get(position);
        // A null kitos_laidos is replaced on the Program itself, so the size checks below cannot
        // fail and later binds see the same empty list.
        if (show.kitos_laidos == null)
            show.kitos_laidos = new UpcomingShowList();
        holder.tvTitle.setText(show.getChannelName());
        holder.title.setText(show.getTitleLine());
        // A TextView with marquee ellipsizing only scrolls while it is selected, so each title
        // line is marked selected.
        holder.title.setSelected(true);
        holder.progress.setProgress(show.getProgress());

        // The first next line prefers kitos_laidos[0], then next_pavadinimas, else blank.
        // nextTitle2 ends up visible only when kitos_laidos has two or more entries. For example,
        // one upcoming show plus next_pavadinimas shows only nextTitle.
        if (show.kitos_laidos.size() > 0 ) {
            holder.nextTitle.setText(show.kitos_laidos.get( 0 ).getTitleLine());
            holder.nextTitle2.setVisibility( View.VISIBLE );
            holder.nextTitle.setSelected(true);
        }
        else if (!TextUtils.isEmpty(show.next_pavadinimas)) {
            holder.nextTitle.setText(show.getNextTitleLine());
            holder.nextTitle2.setVisibility( View.VISIBLE );
            holder.nextTitle.setSelected(true);
        }
        else {
            holder.nextTitle.setText("");
            holder.nextTitle2.setVisibility( View.GONE );
        }

        // This block runs last, so its visibility setting for nextTitle2 is the one that sticks.
        if (show.kitos_laidos.size() > 1 ) {
            holder.nextTitle2.setText(show.kitos_laidos.get( 1 ).getTitleLine());
            holder.nextTitle2.setVisibility( View.VISIBLE );
            holder.nextTitle2.setSelected(true);
        } else {
            holder.nextTitle2.setText("");
            holder.nextTitle2.setVisibility( View.GONE );
        }

        if (!TextUtils.isEmpty(show.logo)) {
            Glide
                    .with(context)
                    .load( "http://content.listings.example/logo/120x69_" + show.logo )
                    .fitCenter()
                    .crossFade()
                    .into(holder.icon);
        }
        else {
            // Clears any pending load and old image, so a recycled row does not show another
            // channel's logo.
            Glide.clear(holder.icon);
        }

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup runs at tap time on the UI thread; if no channel matches televizija,
                // the tap does nothing.
                Channel channel = DatabaseManager.findChannel(context, show.televizija);
                if (channel != null) {
                    Intent intent = new Intent(v.getContext(), ChannelActivity.class);
                    intent.putExtra("extra_data_key", channel);
                    v.getContext().startActivity(intent);
                }
            }
        });
    }

    public Program getItem(int position) {
        // Returns null for positions at or past the visible size; for example, with 3 visible
        // shows, position 3 gives null.
        return visibleShows.size() > position ?
                visibleShows.get(position) : null;
    }

    @Override
    public long getItemId( int position) {
        Program show = getItem(position);
        // Ids come from Program.id, with NO_ID when getItem returns null.
        return show != null ? show.id : RecyclerView.NO_ID;
    }

    @Override
    public int getItemCount() {
        return visibleShows.size();
    }

    public void setShows(ProgramList shows) {
        if (shows == null) {
            shows = new ProgramList();
        }
        // New lists, so a filter still running on its worker thread keeps reading the old one.
        allShows = new ProgramList();
        allShows.addAll(shows);
        visibleShows = new ProgramList();
        visibleShows.addAll(shows);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CurrentShowFilter();
        }
        return filter;
    }

    private class CurrentShowFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();

            // A constraint made only of spaces trims to "", and the isEmpty check below then keeps
            // every show. For example, "news" keeps a show whose channel name or title contains
            // "News" in any case.
            if (constraint != null && constraint.length() > 0) {
                ProgramList filtered = new ProgramList();
                String filter = constraint.toString().toLowerCase().trim();
                for (Program show : allShows) {
                    // getChannelName and getTitle must return non-null values for every show, or
                    // lowercasing fails.
                    String channelName = show.getChannelName().toLowerCase();
                    String title = show.getTitle().toLowerCase();
                    if (TextUtils.isEmpty(filter) ||
                            channelName.contains(filter) ||
                            title.contains(filter)) {
                        filtered.add(show);
                    }
                }
                result.count = filtered.size();
                result.values = filtered;
            }
            else {
                result.count = allShows.size();
                // Returns allShows itself, so the visible and full lists share one object until
                // the next setShows.
                result.values = allShows;
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, swapping the visible list reference and redrawing every row.
            visibleShows = (ProgramList) results.values;
            notifyDataSetChanged();
        }
    }
}
