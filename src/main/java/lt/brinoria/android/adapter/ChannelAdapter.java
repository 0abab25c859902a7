/*
 * Channel list adapter built on CursorRecyclerAdapter, reading its rows from a database Cursor. A
 * row is either a genre group header or a channel with a logo, a name and a favourite checkbox.
 * The checkbox state is read from the database on each bind and written back through
 * TvApplication.setChannelFavourite. Tapping a channel opens ChannelActivity. Filtering runs
 * DatabaseManager.queryChannels off the UI thread and switches the adapter to the resulting
 * cursor, closing the previous one.
 */
package lt.brinoria.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Set;

import lt.brinoria.android.R;
import lt.brinoria.android.TvApplication;
import lt.brinoria.android.activity.ChannelActivity;
import lt.brinoria.android.common.DatabaseManager;
import lt.brinoria.android.common.model.Channel;

/**
 * Cursor-backed adapter for the channel list.
 */
public class ChannelAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder>
        implements Filterable {

    private ChannelFilter filter;

    public ChannelAdapter(Context context, Cursor data, Set<Integer> favourites) {
        super(context, data);
    }

    public void updateFavourites(Set<Integer> favourites) {
        // Rebinding every row makes bindChannel re-read each favourite flag from the database.
        notifyDataSetChanged();
    }

    @Override
    public void bindView( RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        // The cursor has already been moved to this row's position by
        // CursorRecyclerAdapter.onBindViewHolder.
        bindChannel((ChannelViewHolder) viewHolder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ChannelFilter();
        }
        return filter;
    }

    private class ChannelFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // The constraint is lowercased and trimmed before it reaches queryChannels.
            final String filter = constraint.toString().toLowerCase().trim();

            // Find a cursor from the query
            DatabaseManager db = DatabaseManager.getInstance( getContext() );
            // This query runs on the Filter's worker thread, so it does not block the UI; its
            // cursor reaches the UI thread through results.values.
            Cursor cursor = db.queryChannels(filter);

            if (cursor != null) {
                results.count = cursor.getCount();
                results.values = cursor;
            }
            else {
                results.count = 0;
                results.values = null;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Cursor cursor = getCursor();
            // A null result leaves the current list in place; otherwise changeCursor switches to
            // the new cursor and closes the old one.
            if (results.values != null && results.values != cursor) {
                changeCursor((Cursor) results.values);
            }
        }
    }

    public ChannelViewHolder inflateViewHolder(ViewGroup parent,final int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_channels, parent, false);
        return new ChannelViewHolder(v, parent);
    }

    public void bindChannel(final ChannelViewHolder viewHolder,final Cursor cursor) {
        final Channel channel = DatabaseManager.channelFromCursor(cursor);
        // A negative id with a positive zanro_id marks a genre header row. Its listeners are
        // cleared so a recycled holder does not keep the handlers of a channel it showed earlier.
        if (channel.id < 0 && channel.zanro_id > 0) {
            viewHolder.groupTitle.setVisibility(View.VISIBLE);
            viewHolder.groupTitle.setText(channel.zanras);
            viewHolder.itemView.setOnClickListener(null);
            viewHolder.favouriteCheck.setOnCheckedChangeListener(null);
        }
        else {
            viewHolder.groupTitle.setVisibility(View.GONE);
            viewHolder.titleView.setText(channel.televizija);
            final Context context = getContext();

            if (!TextUtils.isEmpty(channel.logo)) {
                Glide
                        .with(context)
                        .load( "http://content.listings.example/logo/120x69_" + channel.logo)
                        .fitCenter().crossFade()
                        .into(viewHolder.icon);
            }
            else {
                // Clears any pending load and the old image, so a recycled row does not show
                // another channel's logo.
                Glide.clear(viewHolder.icon);
            }
            DatabaseManager dm = DatabaseManager.getInstance(getContext());
            Cursor favCursor = dm.queryFavouriteById(channel.id);
            // The channel counts as a favourite if the query returns any row for its id; the
            // cursor is closed as soon as it has been read.
            boolean isChecked = favCursor.getCount() > 0;
            viewHolder.favouriteCheck.setChecked( isChecked );
            favCursor.close();

            viewHolder.favouriteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isShown is true only when the checkbox and all its ancestors are visible and
                    // attached, so a change is saved only in that case.
                    if (buttonView.isShown()) {
                        ((TvApplication) context.getApplicationContext())
                                .setChannelFavourite(channel.id, isChecked);
                    }
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), ChannelActivity.class);
                    // The channel is passed under the same "extra_data_key" used by the other
                    // adapters when they open an activity.
                    intent.putExtra("extra_data_key", channel);
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup parent;
        public View itemView;
        public ImageView icon;
        public TextView titleView;
        public View favouriteView;
        public CheckBox favouriteCheck;
        public TextView groupTitle;

        public ChannelViewHolder(View itemView, ViewGroup parent) {
            super(itemView);
            this.parent = parent;
            // Every row layout must contain all of these ids, including the group header view.
            this.itemView = itemView.findViewById(R.id.channel_item);
            this.icon = (ImageView) itemView.findViewById(R.id.channel_item_icon);
            this.titleView = (TextView) itemView.findViewById(R.id.channel_item_title);
            this.favouriteView = itemView.findViewById(R.id.channel_item_favourite_view);
            this.favouriteCheck = (CheckBox) itemView.findViewById(R.id.channel_item_favourite);
            this.groupTitle = (TextView) itemView.findViewById(R.id.channel_group_title);
        }
    }
}
