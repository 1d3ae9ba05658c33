package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Locale;

import core.AppSession;
import model.Account;

import net.milafen.oulunjoukkoliikenne.R;

/**
 * Icons and names of the user's payment accounts, and shop logos next to a text.
 */
public class PaymentMethodIcons {
    private static final PaymentMethodIcons instance = new PaymentMethodIcons();

    public static PaymentMethodIcons getInstance() {
        return instance;
    }

    /**
     * Loads the logo and shows it at the start of the text view; nothing happens for an empty
     * address.
     */
    public static void loadLogo(String url, TextView view) {
        if (url == null || url.isEmpty() || view == null) {
            return;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        new BitmapDrawable(view.getResources(), bitmap), null, null, null);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso holds its targets weakly; the view keeps this one until it is loaded.
        view.setTag(R.id.payment_logo_target, target);
        ImageBackgroundHelper.picasso(view.getContext()).load(url).into(target);
    }

    /**
     * The icon drawable of an account; 0 for no account.
     */
    public int getIconResId(String accountId) {
        return accountId != null && !accountId.isEmpty() ? R.drawable.amount : 0;
    }

    /**
     * The account's type as a name ("CREDIT_CARD" gives "Credit card"); the id itself when the
     * account is not among the user's accounts.
     */
    public String getDisplayName(String accountId, Context context) {
        for (Account account : AppSession.getInstance().getPreferences().getAccounts()) {
            if (account.getId().equals(accountId) && !account.getAccountType().isEmpty()) {
                String type = account.getAccountType().replace('_', ' ').toLowerCase(Locale.ROOT);
                return type.substring(0, 1).toUpperCase(Locale.ROOT) + type.substring(1);
            }
        }
        return accountId != null ? accountId : "";
    }
}
