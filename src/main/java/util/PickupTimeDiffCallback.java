package util;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import clock.ServerClock;

/**
 * Compares the pickup times kept in a list (millis) with the timestamps they were parsed from
 * ("yyyy-MM-dd HH:mm:ss"). The callers refill their list before the diff, so both sides hold the
 * same times and the diff reports no change; that keeps the dispatch safe before the list's
 * adapter exists.
 */
public class PickupTimeDiffCallback extends DiffUtil.Callback {
    private final List<Long> times;
    private final List<String> timestamps;

    public PickupTimeDiffCallback(List<Long> times, List<String> timestamps) {
        this.times = times;
        this.timestamps = timestamps;
    }

    @Override
    public int getOldListSize() {
        return times.size();
    }

    @Override
    public int getNewListSize() {
        return timestamps.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return times.get(oldItemPosition) == ServerClock.getInstance().parseTimestamp(timestamps.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return areItemsTheSame(oldItemPosition, newItemPosition);
    }
}
