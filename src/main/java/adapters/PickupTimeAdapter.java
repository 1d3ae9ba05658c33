/*
 * Shows a caller-owned list of millisecond times as tappable rows, each formatted with the
 * device's date and time formats. The adapter keeps the list by reference, so it reads whatever
 * the list holds when the view asks for a row. Every ListUpdateCallback event collapses into one
 * full refresh.
 */
package adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.ListUpdateCallback;

import java.util.Date;
import java.util.List;

/**
 * Rows of pickup times (millis) shown as local date and time. The list is the caller's own, so
 * the caller notifies after changing it, directly or through a DiffUtil dispatch. A tap reports
 * the row's position.
 */
public class PickupTimeAdapter extends BaseAdapter implements ListUpdateCallback {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<Long> times;
    private final OnItemClickListener listener;

    public PickupTimeAdapter(Context context, List<Long> times, OnItemClickListener listener) {
        this.context = context;
        this.times = times;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return times.size();
    }

    @Override
    public Object getItem(int position) {
        return times.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a slot, not a time; after an insert or removal the
        // same id points at another entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(context)
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        Date time = new Date(times.get(position));
        row.setText(DateFormat.getDateFormat(context).format(time) + " "
                + DateFormat.getTimeFormat(context).format(time));
        // The listener is set on every bind because a recycled row still carries the listener of
        // the position it showed before.
        row.setOnClickListener(v -> listener.onItemClick(position));
        return row;
    }

    @Override
    public void onInserted(int position, int count) {
        // BaseAdapter has no ranged notifications, so this and the other three callbacks redraw
        // the whole list and ignore their positions and counts.
        notifyDataSetChanged();
    }

    @Override
    public void onRemoved(int position, int count) {
        notifyDataSetChanged();
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        notifyDataSetChanged();
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        notifyDataSetChanged();
    }
}
