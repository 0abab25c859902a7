/*
 * RecyclerView adapter for program announcements (ProgramEntry). Each row shows an uppercased
 * title, a formatted time and one image, drawn both as a background and as a cropped thumbnail.
 * Tapping a row opens AnnActivity with the entry. The adapter keeps allAnnouncements, which holds
 * everything given to setItems, and visibleAnnouncements, which is what the list draws. The Filter
 * searches allAnnouncements off the UI thread and publishes its result as the new visible list.
 * Positions, ids and counts therefore all refer to the visible list.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import lt.brinoria.android.R;
import lt.brinoria.android.activity.AnnActivity;
import lt.brinoria.android.common.model.ProgramEntry;
import lt.brinoria.android.common.model.ProgramEntryList;

public class AnnouncementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {

    /**
     * Day labels from the day_title string array, passed to ProgramEntry.formatDisplayTime on
     * every bind.
     */
    private final String[] weekdayNames;
    private Context context;
    private ProgramEntryList allAnnouncements;
    private ProgramEntryList visibleAnnouncements;
    private AnnouncementFilter filter;

    public AnnouncementAdapter(Context context) {
        this.context = context;
        this.allAnnouncements = new ProgramEntryList();
        this.visibleAnnouncements = new ProgramEntryList();
        this.weekdayNames = context.getResources().getStringArray(R.array.day_title);
        // Creates the filter up front, so every later getFilter call returns this same instance.
        getFilter();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AnnouncementViewHolder avh = (AnnouncementViewHolder) holder;
        final ProgramEntry entry = visibleAnnouncements.get(position);
        // toUpperCase uses the default locale, and pavadinimas must be non-null here, whereas the
        // filter skips entries whose pavadinimas is empty.
        avh.titleView.setText(entry.pavadinimas.toUpperCase());
        avh.descriptionView.setText(entry.formatDisplayTime(weekdayNames));
        // Both image views get a new load request in either branch, so a recycled holder never
        // keeps the previous entry's picture.
        if (!TextUtils.isEmpty(entry.pic)) {
            Glide
                    .with( context )
                    .load( "http://content.listings.example/anonsai/big_" + entry.pic )
                    .placeholder( R.drawable.na )
                    .override( 400, 600 )
                    .into( avh.background );

            Glide
                    .with( context )
                    .load( "http://content.listings.example/anonsai/big_" + entry.pic )
                    .placeholder( R.drawable.na )
                    .override( 400, 600 )
                    .centerCrop().crossFade()
                    .into( avh.thumbnail );
        }
        else {
            Glide
                    .with( context )
                    .load( R.drawable.na ).override( 400, 600 )
                    .into( avh.background );

            Glide
                    .with( context )
                    .load( R.drawable.na ).override( 400, 600 )
                    .centerCrop().crossFade()
                    .into( avh.thumbnail );
        }
        avh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), AnnActivity.class);
                // putExtra needs ProgramEntry to be Serializable or Parcelable; the entry is
                // stored under the key "extra_data_key".
                intent.putExtra("extra_data_key", entry);
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_ann, parent, false);
        return new AnnouncementViewHolder(view, parent);
    }

    public ProgramEntry getItem(int position) {
        // Returns null when position is at or past the end of the visible list; for example, with
        // 5 visible entries, position 5 gives null.
        return visibleAnnouncements.size() > position ?
                visibleAnnouncements.get(position) : null;
    }

    @Override
    public long getItemId( int position) {
        ProgramEntry current = getItem(position);
        // Ids come from the entry's id field; NO_ID is returned when getItem gives null.
        return current != null ? current.id : RecyclerView.NO_ID;
    }

    @Override
    public int getItemCount() {
        return visibleAnnouncements.size();
    }

    public void setItems(ProgramEntryList entries) {
        // Null clears the list. Both lists are replaced, which resets any active filter; a filter
        // still running on its worker thread keeps reading the old, unchanged list.
        if (entries == null) {
            entries = new ProgramEntryList();
        }
        // Entries are copied into fresh lists, so later changes to the caller's list do not reach
        // the adapter.
        allAnnouncements = new ProgramEntryList();
        allAnnouncements.addAll(entries);
        visibleAnnouncements = new ProgramEntryList();
        visibleAnnouncements.addAll(entries);
        notifyDataSetChanged();
    }

    public static class AnnouncementViewHolder
            extends RecyclerView.ViewHolder {
        public ViewGroup parent;
        public View itemView;
        public ImageView background;
        public ImageView thumbnail;
        public TextView titleView;
        public TextView descriptionView;

        public AnnouncementViewHolder(View itemView, ViewGroup parent) {
            super(itemView);
            this.parent = parent;
            this.itemView = itemView.findViewById(R.id.ann_item);
            this.background = (ImageView) itemView.findViewById(R.id.ann_background);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.ann_thumbnail);
            this.titleView = (TextView) itemView.findViewById(R.id.ann_title);
            this.descriptionView = (TextView) itemView.findViewById(R.id.ann_ann);
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new AnnouncementFilter();
        }
        return filter;
    }

    /**
     * Matches are computed on the Filter's worker thread, and publishResults then applies them on
     * the UI thread.
     */
    private class AnnouncementFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // A null or empty constraint restores the full list. A whitespace-only constraint such
            // as "  " trims to "", which every title contains, so all entries with a non-empty
            // pavadinimas are kept.
            if (constraint != null && constraint.length() > 0) {
                ProgramEntryList filtered = new ProgramEntryList();
                // The match is case-insensitive because both sides are lowercased. For example, "
                // new " becomes "new" and matches the title "Newsroom".
                String normalized = constraint.toString().toLowerCase().trim();
                for (ProgramEntry entry : allAnnouncements) {
                    if (TextUtils.isEmpty(entry.pavadinimas)) continue;
                    if (entry.pavadinimas.toLowerCase().contains(normalized)) {
                        filtered.add(entry);
                    }
                }
                result.count = filtered.size();
                result.values = filtered;
            }
            else {
                result.count = allAnnouncements.size();
                // Hands back allAnnouncements itself rather than a copy, so after publishing, both
                // fields point to the same list until the next setItems.
                result.values = allAnnouncements;
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the visible list reference and redraws every row, because positions may all
            // have shifted.
            visibleAnnouncements = (ProgramEntryList) results.values;
            notifyDataSetChanged();
        }
    }
}
