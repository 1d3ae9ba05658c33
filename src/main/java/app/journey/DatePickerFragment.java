/*
 * Shows a platform date dialog and forwards the chosen day to a listener set from outside.
 */
package app.journey;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * Date picker dialog that opens on today and reports the picked day as a Calendar (year, month
 * and day set, the time of day left as now).
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface DateListener {
        void onDateSet(Calendar date);
    }

    private DateListener listener;

    public void setDateListener(DateListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        // The dialog and Calendar both number months from zero, so the values pass through
        // unchanged.
        return new DatePickerDialog(requireContext(), R.style.MaterialDatePickerTheme, this,
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar date = Calendar.getInstance();
        // Only the year, month and day change; the hour, minute, second and millisecond stay as at
        // the moment of picking. Without a listener the pick is discarded.
        date.set(year, month, dayOfMonth);
        if (listener != null) {
            listener.onDateSet(date);
        }
    }
}
