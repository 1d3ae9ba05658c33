/*
 * Lists the stored payment accounts and hands the tapped one on to PurchaseActivity, together with
 * every extra this screen was started with. The accounts are read from the session preferences
 * when the screen is created, and again whenever the add-account screen returns, whatever its
 * result. Only a purchase that ends with RESULT_OK is passed back up and closes this screen. Any
 * other outcome leaves the list open so another account can be picked.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.milafen.oulunjoukkoliikenne.R;

import java.util.ArrayList;

import app.ui.binding.ConsumerAccountsBinding;
import app.ui.binding.PaymentMethodItemBinding;

import core.AppSession;

import model.Account;

import util.LocaleContextWrapper;
import util.PaymentMethodIcons;
import util.StatusBarHelper;

/**
 * Lets the user pick the payment account for a purchase, or add one, and then continues to
 * PurchaseActivity with every extra it was started with plus "SELECTED_ACCOUNT". A completed
 * purchase closes this screen too, with RESULT_OK.
 */
public class SelectPaymentPrePurchaseActivity extends AppCompatActivity {

    private ConsumerAccountsBinding binding;
    private final AccountAdapter adapter = new AccountAdapter();

    /**
     * Both launchers are registered as field initializers, so they exist before the activity
     * starts; registerForActivityResult throws if it is called after the activity has reached
     * STARTED.
     */
    private final ActivityResultLauncher<Intent> purchaseLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onPurchaseResult);

    /**
     * The result code is ignored, so the list is reloaded after every return from the add screen,
     * including a cancelled one.
     */
    private final ActivityResultLauncher<Intent> addAccountLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> showAccounts());

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ConsumerAccountsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.setStatusBarColor(this, R.color.statusBarColor);
        // This screen only picks an account, so the delete icon from the shared accounts layout is
        // hidden.
        binding.accountsDeleteIcon.setVisibility(View.GONE);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
        binding.addButton.setOnClickListener(v ->
                addAccountLauncher.launch(new Intent(this, AddConsumerAccountActivity.class)));
        showAccounts();
    }

    private void showAccounts() {
        // The adapter takes the preferences' list as it is, and the whole list is redrawn because
        // no per-row change is tracked.
        adapter.accounts = AppSession.getInstance().getPreferences().getAccounts();
        adapter.notifyDataSetChanged();
        // With no accounts, the title tells the user there is nothing to pick; the add button
        // still works.
        binding.paymentMethodTitle.setText(adapter.accounts.isEmpty()
                ? R.string.select_payment_none : R.string.pay_type_choice_title);
    }

    private void onAccountSelected(Account account) {
        Intent intent = new Intent(this, PurchaseActivity.class);
        // Every extra of the start intent is copied, for example PURCHASEOBJECT and
        // SELECTED_PRODUCTS. SELECTED_ACCOUNT is put afterwards, so the tapped account replaces
        // any account that came in.
        intent.putExtras(getIntent());
        intent.putExtra("SELECTED_ACCOUNT", account);
        purchaseLauncher.launch(intent);
    }

    private void onPurchaseResult(ActivityResult result) {
        // A cancelled or failed purchase keeps this screen open so the user can choose again.
        if (result.getResultCode() == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private static class AccountHolder extends RecyclerView.ViewHolder {
        final PaymentMethodItemBinding row;

        AccountHolder(PaymentMethodItemBinding row) {
            super(row.getRoot());
            this.row = row;
        }
    }

    private class AccountAdapter extends RecyclerView.Adapter<AccountHolder> {
        /**
         * Starts empty, so the list shows no rows until showAccounts replaces it with the stored
         * accounts.
         */
        ArrayList<Account> accounts = new ArrayList<>();

        @Override
        public AccountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_method_item, parent, false);
            return new AccountHolder(PaymentMethodItemBinding.bind(view));
        }

        @Override
        public void onBindViewHolder(AccountHolder holder, int position) {
            Account account = accounts.get(position);
            Context context = holder.itemView.getContext();
            int icon = PaymentMethodIcons.getInstance().getIconResId(account.getId());
            // A resource id of 0 means the account has no icon; the drawable is set to null so a
            // recycled row drops the previous row's icon.
            holder.row.paymentMethodIcon.setImageDrawable(icon != 0 ? ContextCompat.getDrawable(context, icon) : null);
            holder.row.paymentMethodTitle.setText(PaymentMethodIcons.getInstance().getDisplayName(account.getId(), context));
            holder.row.paymentMethodDescription.setVisibility(View.GONE);
            // The listener captures this row's account, and binding the row again replaces it when
            // the row is recycled.
            holder.row.paymentView.setOnClickListener(v -> onAccountSelected(account));
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }
    }
}
