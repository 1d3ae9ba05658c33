package util;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import clock.ServerClock;

/**
 * Compares the pickup times a list shows (millis) with the timestamps that replace them
 * ("yyyy-MM-dd HH:mm:ss"), so it is made before the list changes.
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
