/*
 * Shows the travel cards held in the app session's product cache as a scrolling list, with each
 * card's product lines and a trailing row for adding a card or opening the shop. On create it
 * shows a loading dialog, asks AppSession for consumer details and then loads cards. onResume also
 * loads them. Each load registers a listener on the product cache; its callback hides the dialog,
 * shows any error and hands the JSON array to TravelcardAdapter. The adapter builds a nested
 * TravelcardLineAdapter for each card's "product" lines. Load and purchase paths share the
 * loadingDialog field through ensureLoadingDialog and dismissLoadingDialog, so one dialog is
 * tracked at a time.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ticket.dialog.LoadingDialogFactory;
import app.ui.binding.TravelcardListBinding;

import callbacks.RequestCallback;

import model.ApiResponse;

import clock.ServerClock;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.milafen.oulunjoukkoliikenne.R;

import org.json.JSONArray;
import org.json.JSONObject;

import core.AppSession;

import util.CurrencyFormatter;
import util.ErrorDialogHandler;
import util.FormatUtils;
import util.LocaleContextWrapper;
import util.StatusBarHelper;

public class TravelcardListActivity extends AppCompatActivity
{
    /**
     * One adapter instance serves the activity's whole lifetime. Each load replaces its array
     * rather than creating a new adapter, and showCardList reads its cards field directly.
     */
    private final TravelcardAdapter cardAdapter = new TravelcardAdapter();
    private TravelcardListBinding binding;
    /**
     * Non-null only while a loading dialog is tracked as shown. Because ensureLoadingDialog checks
     * it first, the prepareDialog calls from onCreate and from onResume's loadCards produce one
     * dialog, not two.
     */
    private DialogFragment loadingDialog;

    /**
     * Click handler for a card row's use button. It keeps the name, number and type that were
     * current when the row was bound and passes them to the product cache's purchase call.
     */
    private class PurchaseClickListener implements View.OnClickListener
    {
        private final String cardName;
        private final String cardNumber;
        private final String cardType;

        PurchaseClickListener(String cardName, String cardNumber, String cardType)
        {
            this.cardName = cardName;
            this.cardNumber = cardNumber;
            this.cardType = cardType;
        }

        @Override
        public void onClick(View v)
        {
            TravelcardListActivity.this.ensureLoadingDialog();
            // The purchase callback closes the dialog in both outcomes. A non-null response object
            // goes to the error dialog; otherwise loadCards runs, so the list is fetched again
            // after the purchase.
            AppSession.getInstance().getProductCache().purchase(this.cardName, this.cardNumber, this.cardType, (result, response_object) -> {
                TravelcardListActivity.this.dismissLoadingDialog();
                if (response_object != null)
                {
                    ErrorDialogHandler.show(getSupportFragmentManager(), TravelcardListActivity.this, response_object);
                }
                else
                {
                    TravelcardListActivity.this.loadCards();
                }
            });
        }
    }

    /**
     * Reads the field into a local before dismissing and always nulls it. Calling this when no
     * dialog is showing does nothing harmful, and the next ensureLoadingDialog creates a fresh
     * dialog.
     */
    public void dismissLoadingDialog()
    {
        DialogFragment dialog = this.loadingDialog;
        if (dialog != null)
        {
            dialog.dismiss();
        }
        this.loadingDialog = null;
    }

    /**
     * Shows a loading dialog only when none is tracked; a second call while one is open does
     * nothing.
     */
    public void ensureLoadingDialog()
    {
        if (this.loadingDialog == null)
        {
            this.loadingDialog = LoadingDialogFactory.show(this.getSupportFragmentManager());
        }
    }

    @Override
    protected void attachBaseContext (Context newBase)
    {
        // Wraps the base context before the activity uses it, so resources resolved by this screen
        // follow whatever LocaleContextWrapper.wrap applies.
        super.attachBaseContext (LocaleContextWrapper.wrap (newBase));
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        binding = TravelcardListBinding.inflate (getLayoutInflater ());
        View layout_view = binding.getRoot ();
        setContentView (layout_view);

        StatusBarHelper.setStatusBarColor (this, R.color.statusBarColor);

        // The layout manager is set here, before setupRecycler attaches the adapter.
        binding.travelcardList.setLayoutManager (new LinearLayoutManager(TravelcardListActivity.this));
        setupRecycler(binding.travelcardList);

        // The bound app bar may have no help button, hence the null check. When the button is
        // present it is made visible and opens HelpActivity with the "travelcard" topic.
        if (binding.appbar.helpButton != null)
        {
            binding.appbar.helpButton.setVisibility(View.VISIBLE);
            binding.appbar.helpButton.setOnClickListener((view) -> {openHelp(view);});
        }

        // The dialog stays up until the consumer-details request answers. Both callbacks call
        // showCardList, which dismisses it.
        prepareDialog();

        AppSession.getInstance().getPreferences().queryConsumerDetails(new RequestCallback()
        {
            @Override
            public boolean onSuccess (ApiResponse response_object)
            {
                showCardList ();
                // A status of 64 is shown through the error dialog even on the success path, and
                // the card load still goes ahead afterwards.
                if (response_object.getStatus() == 64)
                {
                    ErrorDialogHandler.show (getSupportFragmentManager(), TravelcardListActivity.this, response_object);
                }

                // On the success path cards load only after consumer details arrive. On the error
                // path the list is shown with whatever the adapter already holds.
                loadCards ();
                return false;
            }

            @Override
            public boolean onError (ApiResponse response_object)
            {
                ErrorDialogHandler.show (getSupportFragmentManager(), TravelcardListActivity.this, response_object);
                showCardList ();
                return false;
            }
        }, new HashMap<> (), "force_skip_cache", false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every return to the screen, including the first start. On a first start this
        // load is issued alongside the one from the consumer-details callback.
        loadCards ();
    }

    private void openMainActivity ()
    {
        Intent main_activity = new Intent (this, MainActivity.class);
        main_activity.putExtra ("FAST_LOGIN", true);
        main_activity.putExtra ("RELOAD_TRANSACTIONS", true);
        // CLEAR_TASK takes effect only together with NEW_TASK. With both set, the activities of
        // the existing task, this list included, are cleared before MainActivity starts.
        // FAST_LOGIN and RELOAD_TRANSACTIONS are passed as true for MainActivity to read.
        main_activity.addFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity (main_activity);
    }

    /**
     * Static, so it holds no reference to the activity; it starts TravelcardDetailActivity from
     * the clicked view's context. The id it carries is a card's "id", "ADD_CARD", or an empty
     * string for an add row when no card ids are known.
     */
    private static class CardDetailClickListener implements View.OnClickListener
    {
        private final String cardId;

        CardDetailClickListener(String id)
        {
            this.cardId = id;
        }

        @Override
        public void onClick(View view)
        {
            Context context = view.getContext();
            Intent intent = new Intent(context, TravelcardDetailActivity.class);
            intent.putExtra("SELECTED_CARD_ID", this.cardId);
            context.startActivity(intent);
        }
    }

    private void openHelp (View view)
    {
        Intent intent = new Intent (this, HelpActivity.class);
        intent.addFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra ("HELP_TOPIC", "travelcard");
        startActivity (intent);
    }

    /**
     * Result target for the product cache listener. An error response is shown, but the array is
     * still applied, so a result carrying both data and an error still updates the list.
     */
    private void onCardsLoaded(JSONArray result, ApiResponse response_object)
    {
        // showCardList runs before setCards, so its empty check sees the previous data. On the
        // first load cards is still null, so the list fades in.
        showCardList ();
        if (response_object != null)
        {
            ErrorDialogHandler.show(getSupportFragmentManager(), this, response_object);
        }

        cardAdapter.setCards(result);
        // The whole array is replaced, so every row is rebound, including the trailing add row. A
        // null result leaves only that row, because getItemCount returns 1.
        cardAdapter.notifyDataSetChanged();
    }

    private void loadCards()
    {
        prepareDialog();
        // Each call registers another listener with the product cache. The lambda routes whatever
        // result it gets to onCardsLoaded on this activity.
        AppSession.getInstance().getProductCache().addResultListener((result, response_object) -> onCardsLoaded(result, response_object));
    }

    private void prepareDialog()
    {
        this.ensureLoadingDialog();
    }

    /**
     * Hides the loading dialog and makes the list visible. The fade-in plays only while the
     * adapter has no cards, so refreshing an already filled list does not animate it.
     */
    private void showCardList ()
    {
        this.dismissLoadingDialog();

        if (this.cardAdapter.cards == null || this.cardAdapter.cards.length() == 0)
        {
            Animation fade_in_animation = AnimationUtils.loadAnimation (this, android.R.anim.fade_in);
            binding.travelcardList.startAnimation (fade_in_animation);
        }

        binding.travelcardList.setVisibility (View.VISIBLE);
    }

    private void setupRecycler(RecyclerView recycler)
    {
        recycler.setAdapter(this.cardAdapter);
    }

    private void sendReloadBroadcast ()
    {
        // Ask the WebShop page to reload.
        Intent broadcast_intent = new Intent ("RELOAD_WEBSHOP");
        LocalBroadcastManager.getInstance (this).sendBroadcast (broadcast_intent);
    }

    @Override
    public void onStop()
    {
        // Runs every time the screen leaves the foreground, not only when it closes, so the web
        // shop reload request goes out after each stop.
        super.onStop();

        // Use Handler to delay the broadcast operation.
        Runnable runnable = () -> sendReloadBroadcast ();
        // Posted on the main looper, so the broadcast is sent about 200 ms after onStop returns.
        new Handler(Looper.getMainLooper()).postDelayed (runnable, 200);
    }

    /**
     * Adapter over the card JSON array plus one extra trailing row. Positions below cards.length()
     * are cards; the last position is the add-card and shop row.
     */
    public class TravelcardAdapter extends RecyclerView.Adapter<TravelcardAdapter.CardViewHolder>
    {
        /**
         * Null until the first result arrives. getItemCount and onBindViewHolder both treat null
         * as zero cards.
         */
        private JSONArray cards = null;

        /**
         * Provide a direct reference to each of the views within a data item
         * Used to cache the views within the item layout for fast access
         */
        public class CardViewHolder extends RecyclerView.ViewHolder
        {
            /**
             * Holds the bound card's JSON, or null when the holder shows the add row.
             */
            public JSONObject cardData;
            /**
             * Set on bind to the card's "id", or to "ADD_CARD" for the add row when card ids
             * exist.
             */
            String cardId = "";
            public final View root;

            final TextView numberText;
            final TextView typeText;
            final TextView descriptionText;
            final TextView nameText;
            final TextView timeLabel;
            final TextView timeText;
            final TextView valueLabel;
            final TextView valueText;
            final Button addCardButton;
            final Button shopButton;
            final TableLayout dataTable;
            final TableRow timeRow;
            final TableRow valueRow;
            final TextView selectedText;
            final TextView useButton;
            final View editDetailsView;
            final View separator;
            final RecyclerView linesList;

            // We also create a constructor that accepts the entire item
            // row and does the view lookups to find each subview
            public CardViewHolder (View itemView)
            {
                // Stores the itemView in a public final member variable that can be used
                // to access the context from any ViewHolder instance.
                super(itemView);

                this.root = itemView;

                this.dataTable =
                        itemView.findViewById(R.id.card_data_table);
                this.numberText =
                        itemView.findViewById(R.id.card_number);
                this.typeText =
                        itemView.findViewById(R.id.card_type);
                this.descriptionText =
                        itemView.findViewById(R.id.card_description);
                this.nameText =
                        itemView.findViewById(R.id.card_name_label);
                this.timeLabel =
                        itemView.findViewById(R.id.card_time_label);
                this.timeText =
                        itemView.findViewById(R.id.card_time_text);
                this.valueLabel =
                        itemView.findViewById(R.id.card_value_label);
                this.valueText =
                        itemView.findViewById(R.id.card_value_text);
                this.addCardButton =
                        itemView.findViewById(R.id.add_new_card);
                this.shopButton =
                        itemView.findViewById(R.id.shop_link_button);
                this.timeRow =
                        itemView.findViewById(R.id.card_time_row);
                this.valueRow =
                        itemView.findViewById(R.id.card_value_row);
                this.selectedText =
                        itemView.findViewById(R.id.selected_text);
                this.useButton =
                        itemView.findViewById(R.id.use_button);
                this.editDetailsView =
                        itemView.findViewById(R.id.edit_details);
                this.separator =
                        itemView.findViewById(R.id.separator);
                this.linesList =
                        itemView.findViewById(R.id.card_lines);
            }
        }

        // Sets the cards shown by the adapter
        void setCards(JSONArray cards)
        {
            // Stores the reference as given. The caller must then notify the adapter, as
            // onCardsLoaded does.
            this.cards = cards;
        }

        private void onShopClicked(View view)
        {
            TravelcardListActivity.this.openMainActivity();
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount ()
        {
            // For example, 3 cards give 4 rows: positions 0 to 2 are cards and position 3 is the
            // add row. With no array there is only the add row.
            if (this.cards != null)
                // one extra element for the add card row
                return this.cards.length() + 1;
            else
                return 1;
        }

        // Creates a new view for a recycler view item
        @Override
        public CardViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View card_view = inflater.inflate(R.layout.list_item_travelcard, parent, false);
            // Return a new holder instance
            return new CardViewHolder(card_view);
        }

        // Replaces the contents of a view
        @Override
        public void onBindViewHolder(CardViewHolder holder, int position)
        {
            JSONObject card_item = null;
            if (this.cards != null)
            {
                // The bounds check sends the extra last position to the add-row branch.
                // optJSONObject also returns null for an entry that is not a JSON object, so such
                // an entry is also drawn as an add row.
                if (this.cards.length () > position)
                    card_item = this.cards.optJSONObject (position);
            }

            String card_id = "";
            if (card_item != null)
            {
                holder.cardData = card_item;
                card_id = card_item.optString ("id");

                // The display name comes from the product cache, looked up by card id, not from
                // the JSON. An empty name falls back to the default travel card string below.
                String card_name = AppSession.getInstance().getProductCache().getCardName(card_item.optString ("id"));
                String card_number = card_item.optString ("number", "");
                String card_type = card_item.optString ("type", "");
                String description = card_item.optString ("description", "");
                FormatUtils.applyCardStyle(card_type, TravelcardListActivity.this);

                if (card_name.length () == 0)
                {
                    card_name = TravelcardListActivity.this.getResources().getString(R.string.default_travelcard_name);
                }

                // Cards whose type contains "UMVIRTUAL" hide the separator and data table. Both
                // branches set visibility explicitly because a holder can be recycled between card
                // types.
                if (card_type.contains("UMVIRTUAL"))
                {
                    holder.separator.setVisibility(View.GONE);
                    holder.dataTable.setVisibility(View.GONE);
                }
                else
                {
                    holder.separator.setVisibility(View.VISIBLE);
                    holder.dataTable.setVisibility(View.VISIBLE);
                }

                holder.nameText.setText(card_name);
                holder.cardId = card_id;

                holder.numberText.setText(card_number);
                holder.descriptionText.setText(description);
                holder.addCardButton.setVisibility(View.GONE);
                holder.shopButton.setVisibility(View.GONE);
                // The card at position 0 is marked as selected and gets no use button. Every other
                // card gets the use button unless its number is empty below.
                if (position == 0)
                {
                    holder.selectedText.setVisibility(View.VISIBLE);
                    holder.useButton.setVisibility(View.GONE);
                }
                else
                {
                    holder.selectedText.setVisibility(View.GONE);
                    holder.useButton.setVisibility(View.VISIBLE);
                }

                // With an empty number there is nothing to pass to purchase, so the button is
                // hidden and no listener is attached.
                if (card_number.length() == 0)
                    holder.useButton.setVisibility(View.GONE);
                else
                {
                    PurchaseClickListener click = new PurchaseClickListener(card_name, card_number, card_type);
                    holder.useButton.setOnClickListener(click);
                }

                // Hide the description when it is empty
                if (description.length() == 0)
                {
                    holder.descriptionText.setVisibility(View.GONE);
                    holder.descriptionText.setText("");
                }
                else
                    holder.descriptionText.setVisibility(View.VISIBLE);

                // Each bind builds a new layout manager and line adapter for the nested list.
                // Lines from a card previously bound to this recycled holder therefore never carry
                // over.
                LinearLayoutManager layoutManager =
                        new LinearLayoutManager(binding.travelcardList.getContext(),
                                LinearLayoutManager.VERTICAL, false);
                holder.linesList.setLayoutManager(layoutManager);
                holder.linesList.setHasFixedSize(true);
                TravelcardLineAdapter lineAdapter = new TravelcardLineAdapter();
                // The card's "product" array becomes the line list. When it is missing,
                // optJSONArray gives null and the line adapter reports zero items.
                lineAdapter.lines = card_item.optJSONArray("product");
                holder.linesList.setAdapter(lineAdapter);
                lineAdapter.notifyDataSetChanged ();
            }
            else
            {
                // Add-card row: it has no card data and never shows the data table. A recycled
                // holder may have shown a card, so its texts and labels are cleared.
                holder.cardData = null;
                holder.nameText.setText("");
                holder.numberText.setText("");
                holder.descriptionText.setVisibility(View.GONE);
                holder.selectedText.setVisibility(View.GONE);
                holder.useButton.setVisibility(View.GONE);
                // The product cache's card ids decide whether the add and shop buttons appear.
                // With a null or empty list neither is made visible, and card_id stays empty.
                ArrayList<String> card_ids = AppSession.getInstance().getProductCache().getCardIds();
                holder.dataTable.setVisibility(View.GONE);

                if (card_ids != null && card_ids.size() > 0)
                {
                    card_id = "ADD_CARD";
                    holder.cardId = card_id;

                    holder.addCardButton.setVisibility (View.VISIBLE);
                    holder.shopButton.setVisibility (View.VISIBLE);
                    holder.separator.setVisibility(View.GONE);
                }
            }

            // Listeners are set again on every bind, in both branches. Edit details uses card_id,
            // which for the add row is "ADD_CARD" or empty, while the add button always passes
            // "ADD_CARD".
            holder.editDetailsView.setOnClickListener(new CardDetailClickListener(card_id));
            holder.addCardButton.setOnClickListener(new CardDetailClickListener("ADD_CARD"));
            holder.shopButton.setOnClickListener((view) -> {onShopClicked(view);});
        }
    }

    /**
     * Nested adapter for one card's "product" array. A line of type "time" shows a validity
     * period, type "value" shows a price, and any line shows its description when one is present.
     */
    public class TravelcardLineAdapter
            extends RecyclerView.Adapter<TravelcardLineAdapter.LineViewHolder>
    {
        private JSONArray lines = null;

        /**
         * Formats a line's "value" and "currency" fields. For example, "12.345" parses to 12.345,
         * rounds half-up to 12.35, is printed with the locale from FormatUtils.getLocale, and is
         * followed by a space and the currency symbol. A null object, a missing value or a parse
         * failure gives "", which hides the value row.
         */
        private String formatPrice (JSONObject price_object)
        {
            if (price_object == null)
                return "";

            String value = price_object.optString("value", "");
            String currency = price_object.optString("currency", "");

            if (value.length() == 0)
                return "";

            try
            {
                double float_value = Double.parseDouble (value);
                CurrencyFormatter currency_formatter = new CurrencyFormatter ();
                // Rounding half-up in BigDecimal first means the "%.2f" below only prints a value
                // that already has two decimal places.
                double rounded_value = BigDecimal.valueOf (float_value).setScale (2, RoundingMode.HALF_UP).doubleValue ();
                String price_str = String.format (FormatUtils.getLocale (TravelcardListActivity.this),
                        "%.2f", rounded_value);
                String symbol = currency_formatter.getSymbol (currency);
                return price_str + " " + symbol;
            }
            catch (Exception e)
            {
                Log.e ("TravelcardListActivity", "error in price", e);
                return "";
            }
        }

        /**
         * Builds the "from - to" text from a time object. If either side is missing, only the
         * other timestamp is shown. A null object leaves the view's existing text unchanged.
         */
        private void setValidityText (JSONObject time_obj, TextView view)
        {
            if (time_obj == null)
                return;

            String from = time_obj.optString ("from", "");
            String until = time_obj.optString ("to", "");

            String validity = "";
            if (from != null && from.length () > 0)
            {
                long from_time = ServerClock.getInstance().parseTimestamp (from);
                String from_formatted = FormatUtils.formatTime (TravelcardListActivity.this, from_time);
                validity = from_formatted;
            }

            if (until != null && until.length () > 0)
            {
                if (validity.length () > 0)
                    validity += " - ";

                long until_time = ServerClock.getInstance ().parseTimestamp (until);
                Calendar until_calendar = Calendar.getInstance ();
                until_calendar.setTimeInMillis (until_time);
                int hour = until_calendar.get (Calendar.HOUR_OF_DAY);
                // An end time before noon, in the device's default time zone, is shown 12 hours
                // earlier. For example, an end of 03:00 on the 15th displays as 15:00 on the 14th.
                if (hour < 12)
                    until_time -= (12 * 60 * 60 * 1000);

                String until_formatted = FormatUtils.formatTime (TravelcardListActivity.this, until_time);
                validity += until_formatted;
            }

            view.setText (validity);
        }

        // Replaces the contents of a view
        @Override
        public void onBindViewHolder (LineViewHolder holder, int position)
        {
            // All three optional parts start hidden, so a recycled holder shows only what this
            // line sets.
            holder.timeRow.setVisibility (View.GONE);
            holder.valueRow.setVisibility (View.GONE);
            holder.descriptionText.setVisibility(View.GONE);

            JSONObject line_object = null;

            if (this.lines != null)
            {
                line_object = this.lines.optJSONObject (position);
                // An entry that is not a JSON object leaves the row blank, with every part hidden.
                if (line_object == null)
                    return;

                String product_type = line_object.optString("type", "");
                if (product_type != null)
                {
                    // Types other than "time" and "value" show neither row, only the description
                    // if there is one.
                    if (product_type.equals("time"))
                    {
                        setValidityText (line_object.optJSONObject ("time"), holder.timeText);
                        holder.timeRow.setVisibility (View.VISIBLE);
                    }
                    else if (product_type.equals("value"))
                    {
                        String value_formatted = formatPrice (line_object);
                        holder.valueText.setText(value_formatted);
                        // An empty result from formatPrice hides the value row instead of showing
                        // a blank price.
                        if (value_formatted.isEmpty())
                            holder.valueRow.setVisibility(View.GONE);
                        else
                            holder.valueRow.setVisibility(View.VISIBLE);
                    }
                }

                String description = line_object.optString("description", "");
                if (description != null && description.length() > 0)
                {
                    holder.descriptionText.setVisibility(View.VISIBLE);
                    holder.descriptionText.setText(description);
                }
            }
        }

        @Override
        public LineViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View container_view = inflater.inflate(R.layout.list_item_travelcard_line, parent, false);

            // Return a new holder instance
            return new LineViewHolder(container_view);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount()
        {
            // With no "product" array the card's nested list is empty.
            if (this.lines != null)
                return this.lines.length();
            else
                return 0;
        }

        /**
         * Looks up views in list_item_travelcard_line using the same ids the card layout uses for
         * its own time and value rows.
         */
        public class LineViewHolder extends RecyclerView.ViewHolder
        {
            public final View root;
            final TextView timeLabel;
            final TextView timeText;
            final TextView valueLabel;
            final TextView valueText;
            final TableRow timeRow;
            final TableRow valueRow;
            final TextView selectedText;
            final View separator;
            final TextView descriptionText;

            LineViewHolder (View itemView)
            {
                super(itemView);

                this.root = itemView;

                this.timeLabel = itemView.findViewById(R.id.card_time_label);
                this.timeText = itemView.findViewById(R.id.card_time_text);
                this.valueLabel = itemView.findViewById(R.id.card_value_label);
                this.valueText = itemView.findViewById(R.id.card_value_text);
                this.timeRow = itemView.findViewById(R.id.card_time_row);
                this.valueRow = itemView.findViewById(R.id.card_value_row);
                this.selectedText = itemView.findViewById(R.id.selected_text);
                this.separator = itemView.findViewById(R.id.separator);
                this.descriptionText = itemView.findViewById(R.id.card_description);
            }
        }
    }
}
