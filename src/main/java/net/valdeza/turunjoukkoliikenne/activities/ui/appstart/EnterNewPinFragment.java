/*
 * Runs the screen where the user picks a new four-digit PIN, with one single-character field per
 * digit. Each field has its own PinTextWatcher, which trims the field to one character, moves
 * focus forward or back, and stores the joined PIN in AppSession once all four fields are filled.
 * A PinKeyListener per field sends Delete on an empty field back to the field before it. Until
 * onCreateView finishes, onActiveChanged does nothing. After that, each activation wires the OK
 * button and fingerprint switch and shows the description dialog at most once per process.
 * Confirming posts navigation 16 to the activity-scoped view model, and Back posts 18.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import auth.AuthManager;

import base.BaseFragment;

import app.ui.binding.EnterNewPinBinding;

import app.ticket.dialog.AlertDialogs;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.milafen.oulunjoukkoliikenne.R;

import core.AppSession;

import util.FingerprintHelper;
import util.KeyboardUtils;

public class EnterNewPinFragment extends BaseFragment {

    /**
     * Static, so the flag is shared by every instance and the description is shown once, also
     * when the page is made again (e.g. after a turn).
     */
    private static boolean dialogShown = false;
    /**
     * Refreshed and queried in setupCheckbox to decide whether the fingerprint switch is shown at
     * all.
     */
    private final FingerprintHelper fingerprintHelper = new FingerprintHelper();
    private EnterNewPinBinding binding;
    private AppStartViewModel viewModel;

    /**
     * Written by the text watchers and read by onConfirmClick, which does nothing while this is
     * false.
     */
    private boolean pinValid = false;
    /**
     * Filled in onAttach. If the string lookup throws, it stays empty and no description dialog is
     * shown.
     */
    private String descriptionText = "";
    private boolean viewReady = false;

    /**
     * Ordered box 1 to 4, matching the index given to each PinTextWatcher and PinKeyListener. The
     * PIN is joined in this order.
     */
    private EditText[] pinFields;

    /**
     * 1 means the digits are masked with the password variation, 0 means they are shown. Each
     * click on imgVisibility flips it.
     */
    private int maskState = 1;

    private TextWatcher pinWatcher = null;



    /**
     * Treats the whole text of a single field as the PIN. At four or more characters it stores the
     * text and enables OK, for example "1234" gives length 4, so it is valid. Anything shorter
     * clears pinValid and disables OK.
     */
    private TextWatcher createPinWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 4) {
                    pinValid = true;
                    AppSession.getInstance().setPin(s.toString());
                    Log.e("EnterNewPinFragment", "Pin created!");
                    binding.newPinOkButton.setEnabled(true);
                }else{
                    pinValid = false;
                    binding.newPinOkButton.setEnabled(false);
                }


            }
        };
    }


    /**
     * Relayouts and hides the keyboard once the description dialog is closed.
     */
    private void onDialogDismissed(final DialogInterface dlg) {
        refreshLayout();
    }

    private void onHelpClick(View v) {
        openHelp();
    }

    /**
     * Hide keyboard
     */
    private void hideKeyboard() {
        if (getView() != null && getActivity() != null) {
            KeyboardUtils.hideKeyboard(getActivity(), getView());
        }
    }


    /**
     * Static, so it only writes to AppSession. Each toggle saves 1 for on and 0 for off at once,
     * with no confirm step.
     */
    private static void onFingerprintSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AppSession.getInstance().setFingerprintChoice(1);
        } else {
            AppSession.getInstance().setFingerprintChoice(0);
        }
    }


    /**
     * Create fragment
     *
     * @return
     */
    public static EnterNewPinFragment newInstance() {

        final EnterNewPinFragment fragment = new EnterNewPinFragment();

        Bundle args = new Bundle();
        args.putString("name", "newPin");

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also reached through the Done or Enter action on the fourth field, so the keyboard can
     * confirm only once all four digits made pinValid true. Without a stored login user it just
     * logs and stays on this page.
     */
    private void onConfirmClick(View v) {
        if (pinValid) {
            if (AppSession.getInstance().getPreferences().hasLoginUser()) {

                AppSession.getInstance().setRememberMe(true);
                // The PIN was just typed: the home screen does not ask for it.
                AppSession.getInstance().getPreferences().commitPinSuccess();
                KeyboardUtils.hideKeyboard(getActivity(), getView());
                // Navigation code 16 is also what StartupLoadingFragment posts when a stored
                // account may proceed.
                viewModel.getNavigation().setValue(16);
            }else{
                Log.e("EnterNewPinFragment","Login user missing. getting pin failed.");
            }


        }
    }

    private void openHelp() {

        Intent intent = new Intent(getActivity(), HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The "pin" topic tells HelpActivity which help text to open.
        intent.putExtra("HELP_TOPIC", "pin");
        startActivity(intent);
    }

    /**
     * redraw the layout again
     */
    private void refreshLayout() {
        if (getView() != null) {
            getView().requestLayout();
        }

        // The delayed task runs on the main thread. hideKeyboard checks getView and getActivity
        // again because the fragment may be gone after the 300 ms.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            hideKeyboard();
        }, 300);
    }

    /**
     * Setup checkbox
     */
    private void setupCheckbox() {
        fingerprintHelper.refresh(getActivity());
        // When the sensor is unavailable the switch is hidden, but the listener below is still
        // attached.
        if (!fingerprintHelper.isAvailable(getActivity())) {
            binding.switchUseFingerprintSensor.setVisibility(View.GONE);
        } else {

            int fingerprintChoice;

            // With a fingerprint choice kept the switch follows it; otherwise it defaults to
            // on and the value is saved.
            if (AppSession.getInstance().hasFingerprintChoice()) {
                fingerprintChoice = AppSession.getInstance().getFingerprintChoice();

            } else {
                fingerprintChoice = 1; // switched on by default
                AppSession.getInstance().setFingerprintChoice(fingerprintChoice);
            }
            binding.switchUseFingerprintSensor.setChecked(fingerprintChoice == 1);
        }

        // Attached after setChecked, so the initial setChecked does not fire it and save the
        // choice a second time. onActiveChanged clears it on deactivation.
        binding.switchUseFingerprintSensor.setOnCheckedChangeListener(EnterNewPinFragment::onFingerprintSwitchChanged);
    }








    /**
     * On Delete key-down in an empty field, focus moves to the previous field (not past index 0).
     * It returns false, so the EditText still handles the key itself.
     */
    public class PinKeyListener implements View.OnKeyListener {
        private int index;

        PinKeyListener(int index) {
            this.index = index;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (pinFields[index].getText().toString().isEmpty()) {
                    if (index != 0) {
                        pinFields[index - 1].requestFocus();
                    }
                }
            }
            return false;
        }
    }

    public class PinTextWatcher implements TextWatcher {
        private int index;
        private String lastText = "";
        private boolean isFirst = false, isLast = false;

        /**
         * Reads pinFields.length, so pinFields must be set before any watcher is built. With four
         * fields, index 0 is first and index 3 is last.
         */
        PinTextWatcher(int index) {
            this.index = index;
            if (index == 0) {
                isFirst = true;
            } else if (index == pinFields.length - 1) {
                isLast = true;
            }
        }




        private boolean allFieldsFilled() {
            for (EditText field : pinFields) {
                // Because of trim, a field holding only whitespace counts as empty.
                if (field.getText().toString().trim().length() == 0) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps only the characters just inserted. A deletion has count 0, which gives "".
            lastText = s.subSequence(start, start + count).toString().trim();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, box 2 holds "3" and the user types "7": onTextChanged saw start 1,
            // count 1, so text is "7". The field is rewritten to "7" and focus moves to box 3.
            // After a Delete, text is "", so the field is cleared and focus goes back.
            String text = lastText;

            if (allFieldsFilled()) {
                // Uses four fixed indexes, so pinFields must hold exactly four fields.
                String pin = pinFields[0].getText().toString() + pinFields[1].getText().toString() + pinFields[2].getText().toString() + pinFields[3].getText().toString();
                pinValid = true;
                AppSession.getInstance().setPin(pin);

                Log.e("EnterNewPinFragment","Pin created!");
                binding.newPinOkButton.setVisibility(View.VISIBLE);
                binding.newPinOkButton.setEnabled(true);
            } else {
                pinValid = false;
                Log.e("EnterNewPinFragment","Pin false!");
                binding.newPinOkButton.setEnabled(false);
            }
            if (text.length() > 1) text = String.valueOf(text.charAt(0));

            // The watcher is removed around setText so that rewriting the field does not call
            // afterTextChanged again on itself.
            pinFields[index].removeTextChangedListener(PinTextWatcher.this);
            pinFields[index].setText(text);
            // Keeps the cursor after the single character.
            pinFields[index].setSelection(text.length());
            pinFields[index].addTextChangedListener(PinTextWatcher.this);

            if (text.length() == 1) moveToNext();
            else if (text.length() == 0) moveToPrevious();

        }

        private void moveToNext() {
            if (!isLast) pinFields[index + 1].requestFocus();
        }

        private void moveToPrevious() {
            if (!isFirst) pinFields[index - 1].requestFocus();
        }
    }



    /**
     * Enable or disable interaction
     */
    @Override
    public void onActiveChanged(boolean state) {
        // Nothing is wired until onCreateView has set viewReady. Deactivation still runs the
        // cleanup branch.
        if (state) {
            if (viewReady) {
                // Create text change watcher
                pinWatcher = createPinWatcher();
                // Show the description dialog once
                if (descriptionText != null && !descriptionText.isEmpty()) {
                    // The flag is static and never reset here, so a later instance skips the
                    // dialog too.
                    if (!dialogShown) {
                        dialogShown = true;
                        AlertDialogs.showTextMessage(getParentFragmentManager(), null, descriptionText)
                                .setDismissListener(
                                        EnterNewPinFragment.this::onDialogDismissed
                                );
                    }
                }

                // OK starts disabled on every activation and is enabled again only by the next
                // text change that completes all four fields.
                binding.newPinOkButton.setEnabled(false);
                binding.newPinOkButton.setOnClickListener(EnterNewPinFragment.this::onConfirmClick);
                setupCheckbox();
                refreshLayout();
            }
        } else {
            // clean
            KeyboardUtils.hideKeyboard(getActivity(), getView());
            if (binding.newPinOkButton != null) {
                binding.newPinOkButton.setOnClickListener(null);
            }

            if (binding.switchUseFingerprintSensor != null) {
                binding.switchUseFingerprintSensor.setOnCheckedChangeListener(null);
            }
        }
    }

    @Override
    public void onBack() {
        // Back posts navigation 18, the same code StartupLoadingFragment posts after a successful
        // login result.
        viewModel.getNavigation().setValue(18);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();

        if (activity != null) {
            // Scoped to the activity, so this page and StartupLoadingFragment share one
            // AppStartViewModel.
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
            try {
                String pinDescText = getString(R.string.registration_p_pin_desc);
                String hintText = getString(R.string.email_for_receipt_app_settings);
                // For a logged-in user, the receipt email hint is added after the PIN description,
                // separated by one space.
                descriptionText = AuthManager.getInstance().isLoggedIn() ? pinDescText + " " + hintText : pinDescText;

            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        binding = EnterNewPinBinding.inflate(inflater, container, false);
        final View root = binding.getRoot();

        binding.otpEditBox4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // event is null for plain IME actions, so either an Enter key event or the Done
                // action triggers confirm. Returning false leaves the default editor handling in
                // place.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    EnterNewPinFragment.this.onConfirmClick(root);
                }
                return false;
            }
        });
        binding.pinHelp.setOnClickListener(this::onHelpClick);

        binding.imgVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(maskState == 1){
                    binding.imgVisibility.setImageResource(R.drawable.ic_baseline_visibility_off_24);
                    binding.otpEditBox1.setInputType(InputType.TYPE_CLASS_NUMBER);
                    binding.otpEditBox2.setInputType(InputType.TYPE_CLASS_NUMBER);
                    binding.otpEditBox3.setInputType(InputType.TYPE_CLASS_NUMBER);
                    binding.otpEditBox4.setInputType(InputType.TYPE_CLASS_NUMBER);
                    maskState = 0;
                }else{
                    binding.imgVisibility.setImageResource(R.drawable.ic_baseline_visibility_24);
                    binding.otpEditBox1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    binding.otpEditBox2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    binding.otpEditBox3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    binding.otpEditBox4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    maskState = 1;
                }
                // Puts each cursor back at the end of its digit after the input type changes.
                binding.otpEditBox1.setSelection(binding.otpEditBox1.length());
                binding.otpEditBox2.setSelection(binding.otpEditBox2.length());
                binding.otpEditBox3.setSelection(binding.otpEditBox3.length());
                binding.otpEditBox4.setSelection(binding.otpEditBox4.length());
            }
        });

        // Built before the watchers below, whose constructor reads pinFields.length.
        pinFields = new EditText[]{
                binding.otpEditBox1, binding.otpEditBox2, binding.otpEditBox3, binding.otpEditBox4
        };
        binding.otpEditBox1.addTextChangedListener(new PinTextWatcher(0));
        binding.otpEditBox2.addTextChangedListener(new PinTextWatcher(1));
        binding.otpEditBox3.addTextChangedListener(new PinTextWatcher(2));
        binding.otpEditBox4.addTextChangedListener(new PinTextWatcher(3));

        binding.otpEditBox1.setOnKeyListener(new PinKeyListener(0));
        binding.otpEditBox2.setOnKeyListener(new PinKeyListener(1));
        binding.otpEditBox3.setOnKeyListener(new PinKeyListener(2));
        binding.otpEditBox4.setOnKeyListener(new PinKeyListener(3));


        // Set last, so onActiveChanged does nothing until the fields and listeners exist.
        viewReady = true;

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
