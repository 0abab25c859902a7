/*
 * Adapter for a schedule of CurrentShow rows, each showing a time and a title. A show whose
 * progress is strictly between 0 and 100 is highlighted with swapped colours and a progress bar,
 * and it is always expanded to show its description and thumbnail. Other rows expand only when
 * tapped. A tap toggles the show's description_visible flag and rebinds that row. setShows stores
 * the given list directly.
 */
package lt.brinoria.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import lt.brinoria.android.R;
import lt.brinoria.android.common.model.CurrentShow;
import lt.brinoria.android.common.model.ShowList;

public class ShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ShowList shows;
    private int activeTextColor;
    private int textColor;
    private int selectedBackground;
    private int defaultBackground;

    public ShowAdapter(Context context) {
        this.context = context;
        this.shows = new ShowList();

        Resources r = context.getResources();
        // Active text uses the card background colour, drawn on the show_selected background of
        // the highlighted row.
        activeTextColor = r.getColor(R.color.cardview_light_background);
        textColor = r.getColor(R.color.tvTextTitle);
        selectedBackground = r.getColor(R.color.show_selected);
        defaultBackground = r.getColor(R.color.cardview_light_background);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        return new ShowViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_show, parent, false), parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final CurrentShow show = shows.get(position);
        final int progress = show.getProgress();
        // Progress of exactly 0 or 100 is not active; for example, 42 highlights the row with its
        // bar at 42.
        final boolean isActive = progress > 0 && progress < 100;
        final boolean hasDescription = !TextUtils.isEmpty(show.aprasymas);
        final boolean hasThumbnail = !TextUtils.isEmpty(show.photo_thumb);

        final ShowViewHolder holder = (ShowViewHolder) viewHolder;
        holder.timeView.setText(show.laikas);
        holder.titleView.setText(show.pavadinimas);

        // Both branches set all colours and the bar visibility, so a recycled holder never keeps
        // another row's highlight.
        if (isActive) {

            holder.timeView.setTextColor(activeTextColor);
            holder.titleView.setTextColor(activeTextColor);
            holder.descriptionView.setTextColor(activeTextColor);
            holder.itemView.setBackgroundColor(selectedBackground);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(progress);

        }
        else {

            holder.timeView.setTextColor(textColor);
            holder.titleView.setTextColor(textColor);
            holder.descriptionView.setTextColor(textColor);
            holder.itemView.setBackgroundColor(defaultBackground);
            holder.progressBar.setVisibility(View.GONE);

        }
        // An expanded row shows the thumbnail area whenever a description or thumbnail exists.
        // With only a thumbnail, the description is INVISIBLE, so it keeps its layout space. With
        // neither, both views are hidden.
        if (isActive || show.description_visible) {
            if (hasThumbnail || hasDescription) {
                if (hasDescription) {
                    // aprasymas is rendered as HTML markup rather than plain text.
                    holder.descriptionView.setText(Html.fromHtml(show.aprasymas));
                    holder.descriptionView.setVisibility(View.VISIBLE);
                }
                else {
                    holder.descriptionView.setVisibility(View.INVISIBLE);
                }
                holder.thumbnailView.setVisibility(View.VISIBLE);
                if (hasThumbnail) {
                    Glide
                            .with(context)
                            .load( "http://content.listings.example/photos/" + show.photo_thumb)
                            .centerCrop().crossFade()
                            .into(holder.thumbnailView);
                }
                else {
                    // Clears any earlier image, so the visible thumbnail slot stays empty instead
                    // of showing another show's photo.
                    Glide.clear(holder.thumbnailView);
                }
            }
            else {
                holder.descriptionView.setVisibility(View.GONE);
                holder.thumbnailView.setVisibility(View.GONE);
            }
        }
        else {
            holder.descriptionView.setVisibility(View.GONE);
            holder.thumbnailView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored on the CurrentShow, so the toggle survives recycling and rebinding.
                show.description_visible = !show.description_visible;
                // Uses the position captured at bind time to rebind only this row with the toggled
                // state.
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public long getItemId( int position) {
        return shows.get(position).id;
    }

    @Override
    public int getItemCount() {
        return shows.size();
    }

    public void setShows( ShowList shows ) {
        // Keeps the caller's list without copying, with null treated as an empty list.
        this.shows = shows == null ? new ShowList() : shows;
        notifyDataSetChanged();
    }

    static class ShowViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup parent;
        public View itemView;
        public TextView timeView;
        public TextView titleView;
        public ImageView thumbnailView;
        public TextView descriptionView;
        public ProgressBar progressBar;

        /**
         * Every item_show layout must contain all of these ids, including the progress bar.
         */
        public ShowViewHolder(View view, ViewGroup parent) {
            super(view);
            this.parent = parent;
            this.itemView = view.findViewById(R.id.show_item);
            this.timeView = (TextView) view.findViewById(R.id.show_item_time);
            this.titleView = (TextView) view.findViewById(R.id.show_item_title);
            this.thumbnailView = (ImageView) view.findViewById(R.id.show_item_thumbnail);
            this.descriptionView = (TextView) view.findViewById(R.id.show_item_description);
            this.progressBar = (ProgressBar) view.findViewById(R.id.show_item_progressbar);
        }
    }
}
