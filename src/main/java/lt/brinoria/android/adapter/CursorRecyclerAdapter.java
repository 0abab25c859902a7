/*
 * Base RecyclerView adapter over an Android Cursor. Subclasses implement bindView, and the base
 * moves the cursor to each position before calling it. It reads item ids from the "_id" column and
 * tracks whether the data is valid. A DataSetObserver on the current cursor marks the data valid
 * or invalid and refreshes the list whenever the cursor reports a change. swapCursor replaces the
 * cursor and returns the old one, while changeCursor also closes it.
 */
package lt.brinoria.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private Context context;
    private Cursor cursor;
    /**
     * False when there is no cursor or the cursor reported invalidation; while false, getItemCount
     * returns 0.
     */
    private boolean dataValid;
    private int idColumn;
    private DataSetObserver changeObserver;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.dataValid = cursor != null;
        // getColumnIndex gives -1 if "_id" is absent here, whereas swapCursor uses
        // getColumnIndexOrThrow and throws instead.
        this.idColumn = dataValid ? this.cursor.getColumnIndex("_id") : -1;
        this.changeObserver = new ChangeObserver();
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(changeObserver);
        }
    }

    public Cursor getCursor() {
        return cursor;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        if (dataValid && cursor != null) {
            return cursor.getCount();
        }
        return 0;
    }

    @Override
    public long getItemId( int position) {
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            // Falls back to 0, not NO_ID, when the data is invalid or the position cannot be
            // reached.
            return cursor.getLong(idColumn);
        }
        return 0;
    }

    @Override
    public void onBindViewHolder( VH holder, int position) {
        if (!dataValid) {
            // Binding needs valid data; since getItemCount is 0 while data is invalid,
            // RecyclerView normally has no rows to bind.
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        bindView(holder, cursor);
    }

    public void changeCursor(Cursor cursor) {
        // The old cursor is closed only after the swap, so the adapter never holds a closed
        // cursor.
        Cursor old = swapCursor(cursor);
        if ( old != null ) {
            old.close();
        }
    }

    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            // Passing the current cursor returns null, so changeCursor does not close the cursor
            // still in use.
            return null;
        }
        Cursor oldCursor = cursor;
        if (oldCursor != null && changeObserver != null) {
            // The observer is detached first, so later changes to the old cursor no longer reach
            // this adapter.
            oldCursor.unregisterDataSetObserver(changeObserver);
        }
        cursor = newCursor;
        if (cursor != null) {
            if (changeObserver != null) {
                cursor.registerDataSetObserver(changeObserver);
            }
            idColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            // notify the observers about the new cursor
            notifyDataSetChanged();
        }
        else {
            idColumn = -1;
            dataValid = false;
            // notify the observers about the lack of a data set
            notifyDataSetChanged();
        }
        return oldCursor;
    }

    private class ChangeObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            // The cursor reports a change, so its data is treated as valid again and every row
            // rebinds.
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            // After invalidation getItemCount returns 0 and onBindViewHolder would throw, so the
            // list is emptied at once.
            dataValid = false;
            notifyDataSetChanged();
        }
    }

    public abstract void bindView(VH viewHolder, Cursor cursor);
}
