/*
 * Resolves every view the new-PIN layout needs into final fields of one holder, including four
 * numbered OTP edit boxes, a validated PIN input layout and a fingerprint switch. inflate creates
 * the layout and passes its root to bind. bind looks up each required child in a fixed order and
 * stops at the first absent one, throwing with that view's resource name. The holder keeps plain
 * references to one inflated tree, so a reinflated layout needs a new bind call.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.milafen.oulunjoukkoliikenne.R;

public final class EnterNewPinBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView helpText;

    @NonNull
    public final ImageView imgVisibility;

    @NonNull
    public final ValidatorTextInputLayout newPinLayout;

    @NonNull
    public final Button newPinOkButton;

    @NonNull
    public final EditText otpEditBox1;

    @NonNull
    public final EditText otpEditBox2;

    @NonNull
    public final EditText otpEditBox3;

    @NonNull
    public final EditText otpEditBox4;

    @NonNull
    public final ImageView pinHelp;

    @NonNull
    public final LinearLayout pinLayout;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final LinearLayout rootOtpLayout;

    @NonNull
    public final SwitchCompat switchUseFingerprintSensor;

    /**
     * The constructor is private, so instances come only from bind, and bind reaches it only after
     * every lookup has returned non-null.
     */
    private EnterNewPinBinding(@NonNull ScrollView rootView, @NonNull TextView helpText,
            @NonNull ImageView imgVisibility, @NonNull ValidatorTextInputLayout newPinLayout,
            @NonNull Button newPinOkButton, @NonNull EditText otpEditBox1,
            @NonNull EditText otpEditBox2, @NonNull EditText otpEditBox3,
            @NonNull EditText otpEditBox4, @NonNull ImageView pinHelp,
            @NonNull LinearLayout pinLayout, @NonNull ScrollView scrollView,
            @NonNull LinearLayout rootOtpLayout, @NonNull SwitchCompat switchUseFingerprintSensor) {
        this.rootView = rootView;
        this.helpText = helpText;
        this.imgVisibility = imgVisibility;
        this.newPinLayout = newPinLayout;
        this.newPinOkButton = newPinOkButton;
        this.otpEditBox1 = otpEditBox1;
        this.otpEditBox2 = otpEditBox2;
        this.otpEditBox3 = otpEditBox3;
        this.otpEditBox4 = otpEditBox4;
        this.pinHelp = pinHelp;
        this.pinLayout = pinLayout;
        this.scrollView = scrollView;
        this.rootOtpLayout = rootOtpLayout;
        this.switchUseFingerprintSensor = switchUseFingerprintSensor;
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static EnterNewPinBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the layout's own root; with true it would return the
        // parent, and bind would then search the wrong view.
        View root = inflater.inflate(R.layout.fragment_enter_new_pin, parent, false);
        // When attachToParent is true the root is added after inflation, so the effect matches
        // inflating with attachToRoot true while bind still receives the layout root.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EnterNewPinBinding bind(@NonNull View rootView) {
        // id holds the view being looked up so a missing one can be reported by name.
        int id;
        // The labeled block gives every failed lookup a single exit: a break skips to the throw
        // below, and success returns from inside the block, so the code after it runs only on
        // failure.
        missingId: {
            id = R.id.help_text;
            // ViewBindings.findChildViewById searches the descendants of rootView's children and
            // returns null when nothing matches or when rootView is not a ViewGroup. It never
            // matches rootView itself. The generic result is cast at this assignment, so a view of
            // another type throws ClassCastException.
            TextView helpText = ViewBindings.findChildViewById(rootView, id);
            if (helpText == null) {
                break missingId;
            }

            id = R.id.img_visibility;
            ImageView imgVisibility = ViewBindings.findChildViewById(rootView, id);
            if (imgVisibility == null) {
                break missingId;
            }

            id = R.id.newPinLayout;
            ValidatorTextInputLayout newPinLayout = ViewBindings.findChildViewById(rootView, id);
            if (newPinLayout == null) {
                break missingId;
            }

            id = R.id.new_pin_ok_btn;
            Button newPinOkButton = ViewBindings.findChildViewById(rootView, id);
            if (newPinOkButton == null) {
                break missingId;
            }

            // The four boxes are checked one at a time. For example, if only box 3 is absent,
            // boxes 1 and 2 are found, id ends as R.id.otp_edit_box3, and that name is what gets
            // reported.
            id = R.id.otp_edit_box1;
            EditText otpEditBox1 = ViewBindings.findChildViewById(rootView, id);
            if (otpEditBox1 == null) {
                break missingId;
            }

            id = R.id.otp_edit_box2;
            EditText otpEditBox2 = ViewBindings.findChildViewById(rootView, id);
            if (otpEditBox2 == null) {
                break missingId;
            }

            id = R.id.otp_edit_box3;
            EditText otpEditBox3 = ViewBindings.findChildViewById(rootView, id);
            if (otpEditBox3 == null) {
                break missingId;
            }

            id = R.id.otp_edit_box4;
            EditText otpEditBox4 = ViewBindings.findChildViewById(rootView, id);
            if (otpEditBox4 == null) {
                break missingId;
            }

            id = R.id.pin_help;
            ImageView pinHelp = ViewBindings.findChildViewById(rootView, id);
            if (pinHelp == null) {
                break missingId;
            }

            id = R.id.pinLayout;
            LinearLayout pinLayout = ViewBindings.findChildViewById(rootView, id);
            if (pinLayout == null) {
                break missingId;
            }

            // The scroll view is the layout root itself, so it is cast rather than looked up,
            // because findChildViewById cannot match the root. This step sets no id. The cast
            // throws ClassCastException if the root is not a ScrollView.
            ScrollView scrollView = (ScrollView) rootView;

            id = R.id.root_otp_layout;
            LinearLayout rootOtpLayout = ViewBindings.findChildViewById(rootView, id);
            if (rootOtpLayout == null) {
                break missingId;
            }

            id = R.id.switchUseFingerprintSensor;
            SwitchCompat switchUseFingerprintSensor = ViewBindings.findChildViewById(rootView, id);
            if (switchUseFingerprintSensor == null) {
                break missingId;
            }

            // rootView fills both the root slot and the scrollView slot, so getRoot() and
            // scrollView refer to the same object.
            return new EnterNewPinBinding((ScrollView) rootView, helpText, imgVisibility,
                    newPinLayout, newPinOkButton, otpEditBox1, otpEditBox2, otpEditBox3, otpEditBox4,
                    pinHelp, pinLayout, scrollView, rootOtpLayout, switchUseFingerprintSensor);
        }
        // getResourceName returns "package:type/entry". If the fingerprint switch is the only
        // missing view, the message ends with ":id/switchUseFingerprintSensor". An id that is
        // unknown to the resources throws Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
