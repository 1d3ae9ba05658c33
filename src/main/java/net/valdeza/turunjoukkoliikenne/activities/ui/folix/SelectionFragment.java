/*
 * Shows two tappable choices over a background image and reports 1 for the first and 2 for the
 * second to a listener set by the host. With no listener, a tap does nothing.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.folix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.NetworkPolicy;

import app.ui.binding.FolixChoiceBinding;

import util.ImageBackgroundHelper;

public class SelectionFragment extends Fragment {

    public interface SelectionListener {
        public void onOptionSelected(int option);
    }

    private SelectionListener listener;
    private FolixChoiceBinding binding;

    /**
     * The listener is read once into a local, so the null check and the call see the same value.
     */
    private void onFirstOptionClick(View view) {
        SelectionListener l = this.listener;
        if (l != null) {
            l.onOptionSelected(1);
        }
    }

    private void onSecondOptionClick(View view) {
        SelectionListener l = this.listener;
        if (l != null) {
            l.onOptionSelected(2);
        }
    }

    /**
     * Attaches an empty arguments Bundle.
     */
    public static SelectionFragment newInstance() {
        SelectionFragment fragment = new SelectionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FolixChoiceBinding.inflate(inflater, container, false);
        FrameLayout root = binding.getRoot();

        // NetworkPolicy.OFFLINE asks Picasso to serve the image from its disk cache only, without
        // using the network.
        ImageBackgroundHelper.load(getContext(), binding.folixBackgroundImage, "background_main", NetworkPolicy.OFFLINE);

        binding.fromStartLayout.setOnClickListener(this::onFirstOptionClick);
        binding.fromStopLayout.setOnClickListener(this::onSecondOptionClick);

        return root;
    }
}
