/*
 * RecyclerView view holder for one current-program row. The constructor looks up the row's icon,
 * titles and progress bar once, so binding code reuses these references instead of searching the
 * view tree each time.
 */
package lt.brinoria.android.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lt.brinoria.android.R;

public class CurrentViewHolder extends RecyclerView.ViewHolder {
    public View item;
    /**
     * parent is kept exactly as passed in. Any view field is null when the layout lacks its id,
     * since findViewById returns null in that case.
     */
    public ViewGroup parent;
    public ImageView icon;
    public TextView title;
    public TextView nextTitle;
    public TextView nextTitle2;
    public TextView tvTitle;
    public ProgressBar progress;

    public CurrentViewHolder(View view, ViewGroup parent) {
        super(view);
        this.parent = parent;
        item = view.findViewById(R.id.current_item);
        icon = (ImageView) (view.findViewById(R.id.current_item_icon));
        tvTitle = (TextView) (view.findViewById(R.id.current_item_tv_title));
        title = (TextView) (view.findViewById(R.id.current_item_title));
        nextTitle = (TextView) (view.findViewById(R.id.current_item_next_title));
        nextTitle2 = (TextView) (view.findViewById(R.id.current_item_next2_title));
        progress = (ProgressBar) view.findViewById(R.id.current_progress);
    }
}
