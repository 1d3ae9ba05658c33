/*
 * Binds the PIN lock dialog layout, whose root is a FrameLayout, to 28 non-null view fields. These
 * cover the buttons, four dot circles and four PIN dots, the PIN EditText, a number picker with
 * its label, a checkbox, message and warning texts, and the layouts that group them. inflate
 * builds the view tree and hands it to bind. bind looks up each child by id in a fixed order and
 * only then calls the private constructor, so a missing view stops construction with a
 * NullPointerException that names it. All fields are final and are resolved once.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBindings;

import net.milafen.oulunjoukkoliikenne.R;

public final class LockAppPinDialogBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RelativeLayout acceptLayout;

    /**
     * Bound from R.id.buttonsView, so the field name and the id differ; search the layout for
     * buttonsView, not buttonsLayout.
     */
    @NonNull
    public final LinearLayout buttonsLayout;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final Button confirmButton;

    /**
     * dot1Circle to dot4Circle and pinDot1 to pinDot4 are typed as plain View, so any view class
     * under those ids is accepted. They are eight separate fields rather than arrays, so code that
     * picks a dot by position must map the index to a field itself.
     */
    @NonNull
    public final View dot1Circle;

    @NonNull
    public final View dot2Circle;

    @NonNull
    public final View dot3Circle;

    @NonNull
    public final View dot4Circle;

    @NonNull
    public final TableLayout fingerPrintConfirmArea;

    @NonNull
    public final RelativeLayout imageLayout;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final AppCompatCheckBox lockAppPinCheckbox;

    @NonNull
    public final TableLayout mainPinTableArea;

    @NonNull
    public final LinearLayout mainView;

    /**
     * Bound from R.id.num_picker_text; the snake_case id becomes a camelCase field name, as
     * accept_layout, image_layout, picker_layout and pin_layout also do.
     */
    @NonNull
    public final TextView numPickerText;

    @NonNull
    public final NumberPicker numberPicker;

    @NonNull
    public final LinearLayout pickerLayout;

    @NonNull
    public final View pinDot1;

    @NonNull
    public final View pinDot2;

    @NonNull
    public final View pinDot3;

    @NonNull
    public final View pinDot4;

    @NonNull
    public final LinearLayout pinDots;

    @NonNull
    public final EditText pinEdit;

    @NonNull
    public final RelativeLayout pinLayout;

    @NonNull
    public final Button saveButton;

    /**
     * Bound from R.id.settings rather than from an id that matches the field name.
     */
    @NonNull
    public final LinearLayout settingsLayout;

    @NonNull
    public final TextView txtMessage;

    @NonNull
    public final TextView txtWarning;

    /**
     * Private, so instances come only from bind, which supplies every argument after a successful
     * lookup. Many parameters share a type, so swapping two of them in the call inside bind would
     * still compile; the order there must match this list position for position.
     */
    private LockAppPinDialogBinding(@NonNull FrameLayout rootView,
            @NonNull RelativeLayout acceptLayout, @NonNull LinearLayout buttonsLayout,
            @NonNull Button cancelButton, @NonNull Button confirmButton,
            @NonNull View dot1Circle, @NonNull View dot2Circle, @NonNull View dot3Circle,
            @NonNull View dot4Circle, @NonNull TableLayout fingerPrintConfirmArea,
            @NonNull RelativeLayout imageLayout, @NonNull ImageView imageView,
            @NonNull AppCompatCheckBox lockAppPinCheckbox, @NonNull TableLayout mainPinTableArea,
            @NonNull LinearLayout mainView, @NonNull TextView numPickerText,
            @NonNull NumberPicker numberPicker, @NonNull LinearLayout pickerLayout,
            @NonNull View pinDot1, @NonNull View pinDot2, @NonNull View pinDot3,
            @NonNull View pinDot4, @NonNull LinearLayout pinDots, @NonNull EditText pinEdit,
            @NonNull RelativeLayout pinLayout, @NonNull Button saveButton,
            @NonNull LinearLayout settingsLayout, @NonNull TextView txtMessage,
            @NonNull TextView txtWarning) {
        this.rootView = rootView;
        this.acceptLayout = acceptLayout;
        this.buttonsLayout = buttonsLayout;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.dot1Circle = dot1Circle;
        this.dot2Circle = dot2Circle;
        this.dot3Circle = dot3Circle;
        this.dot4Circle = dot4Circle;
        this.fingerPrintConfirmArea = fingerPrintConfirmArea;
        this.imageLayout = imageLayout;
        this.imageView = imageView;
        this.lockAppPinCheckbox = lockAppPinCheckbox;
        this.mainPinTableArea = mainPinTableArea;
        this.mainView = mainView;
        this.numPickerText = numPickerText;
        this.numberPicker = numberPicker;
        this.pickerLayout = pickerLayout;
        this.pinDot1 = pinDot1;
        this.pinDot2 = pinDot2;
        this.pinDot3 = pinDot3;
        this.pinDot4 = pinDot4;
        this.pinDots = pinDots;
        this.pinEdit = pinEdit;
        this.pinLayout = pinLayout;
        this.saveButton = saveButton;
        this.settingsLayout = settingsLayout;
        this.txtMessage = txtMessage;
        this.txtWarning = txtWarning;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LockAppPinDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the root's layout parameters from the XML
        // are not resolved against any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LockAppPinDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater's attach flag is always false, and attachment happens only when requested.
        // parent must be non-null when attachToParent is true, since addView is called on it
        // directly.
        View root = inflater.inflate(R.layout.dialog_lock_app_pin, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so a missing id throws after the root has already been added
        // to parent.
        return bind(root);
    }

    @NonNull
    public static LockAppPinDialogBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block sends every failed lookup to one shared error path. The block ends in
        // a return, so control reaches the code after it only through a break.
        missingId: {
            // Lookups run in a fixed order and stop at the first miss; if both accept_layout and
            // txtWarning are absent, only accept_layout is reported.
            id = R.id.accept_layout;
            RelativeLayout acceptLayout = ViewBindings.findChildViewById(rootView, id);
            if (acceptLayout == null) {
                break missingId;
            }

            id = R.id.buttonsView;
            LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
            if (buttonsLayout == null) {
                break missingId;
            }

            id = R.id.cancelButton;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.confirmButton;
            Button confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.dot1Circle;
            View dot1Circle = ViewBindings.findChildViewById(rootView, id);
            if (dot1Circle == null) {
                break missingId;
            }

            id = R.id.dot2Circle;
            View dot2Circle = ViewBindings.findChildViewById(rootView, id);
            if (dot2Circle == null) {
                break missingId;
            }

            id = R.id.dot3Circle;
            View dot3Circle = ViewBindings.findChildViewById(rootView, id);
            if (dot3Circle == null) {
                break missingId;
            }

            id = R.id.dot4Circle;
            View dot4Circle = ViewBindings.findChildViewById(rootView, id);
            if (dot4Circle == null) {
                break missingId;
            }

            // Each lookup is an unchecked generic assignment. If the view under this id is not a
            // TableLayout, a ClassCastException is thrown here instead of the NullPointerException
            // below.
            id = R.id.fingerPrintConfirmArea;
            TableLayout fingerPrintConfirmArea = ViewBindings.findChildViewById(rootView, id);
            if (fingerPrintConfirmArea == null) {
                break missingId;
            }

            id = R.id.image_layout;
            RelativeLayout imageLayout = ViewBindings.findChildViewById(rootView, id);
            if (imageLayout == null) {
                break missingId;
            }

            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.lockAppPinCheckbox;
            AppCompatCheckBox lockAppPinCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (lockAppPinCheckbox == null) {
                break missingId;
            }

            id = R.id.mainPinTableArea;
            TableLayout mainPinTableArea = ViewBindings.findChildViewById(rootView, id);
            if (mainPinTableArea == null) {
                break missingId;
            }

            id = R.id.mainView;
            LinearLayout mainView = ViewBindings.findChildViewById(rootView, id);
            if (mainView == null) {
                break missingId;
            }

            id = R.id.num_picker_text;
            TextView numPickerText = ViewBindings.findChildViewById(rootView, id);
            if (numPickerText == null) {
                break missingId;
            }

            id = R.id.numberPicker;
            NumberPicker numberPicker = ViewBindings.findChildViewById(rootView, id);
            if (numberPicker == null) {
                break missingId;
            }

            id = R.id.picker_layout;
            LinearLayout pickerLayout = ViewBindings.findChildViewById(rootView, id);
            if (pickerLayout == null) {
                break missingId;
            }

            // pinDot1 to pinDot4 are separate from the dot1Circle to dot4Circle views found above;
            // both sets must exist under their own ids.
            id = R.id.pinDot1;
            View pinDot1 = ViewBindings.findChildViewById(rootView, id);
            if (pinDot1 == null) {
                break missingId;
            }

            id = R.id.pinDot2;
            View pinDot2 = ViewBindings.findChildViewById(rootView, id);
            if (pinDot2 == null) {
                break missingId;
            }

            id = R.id.pinDot3;
            View pinDot3 = ViewBindings.findChildViewById(rootView, id);
            if (pinDot3 == null) {
                break missingId;
            }

            id = R.id.pinDot4;
            View pinDot4 = ViewBindings.findChildViewById(rootView, id);
            if (pinDot4 == null) {
                break missingId;
            }

            id = R.id.pinDots;
            LinearLayout pinDots = ViewBindings.findChildViewById(rootView, id);
            if (pinDots == null) {
                break missingId;
            }

            id = R.id.pinEdit;
            EditText pinEdit = ViewBindings.findChildViewById(rootView, id);
            if (pinEdit == null) {
                break missingId;
            }

            id = R.id.pin_layout;
            RelativeLayout pinLayout = ViewBindings.findChildViewById(rootView, id);
            if (pinLayout == null) {
                break missingId;
            }

            id = R.id.saveButton;
            Button saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            id = R.id.settings;
            LinearLayout settingsLayout = ViewBindings.findChildViewById(rootView, id);
            if (settingsLayout == null) {
                break missingId;
            }

            id = R.id.txtMessage;
            TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
            if (txtMessage == null) {
                break missingId;
            }

            id = R.id.txtWarning;
            TextView txtWarning = ViewBindings.findChildViewById(rootView, id);
            if (txtWarning == null) {
                break missingId;
            }

            // The root is cast to FrameLayout only after all 28 lookups succeed. A root of another
            // class throws ClassCastException here, after the child searches.
            return new LockAppPinDialogBinding((FrameLayout) rootView, acceptLayout, buttonsLayout,
                    cancelButton, confirmButton, dot1Circle, dot2Circle, dot3Circle, dot4Circle,
                    fingerPrintConfirmArea, imageLayout, imageView, lockAppPinCheckbox,
                    mainPinTableArea, mainView, numPickerText, numberPicker, pickerLayout, pinDot1,
                    pinDot2, pinDot3, pinDot4, pinDots, pinEdit, pinLayout, saveButton,
                    settingsLayout, txtMessage, txtWarning);
        }
        // id holds the last identifier assigned before the break, and getResourceName turns it
        // into a package:id/name string. For example, when only the warning text is missing, the
        // message ends in id/txtWarning.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
