/*
 * Renders a JSON array of display rows in a RecyclerView. Each row's "type" string picks a layout,
 * and the row is handed to the matching display view along with the shared shop info, ticket,
 * action handler and barcode session. setItems is the entry point. It stores the rows, takes the
 * shop info from the ticket when none is given, and records which rows carry a "timer" or "show"
 * object. While such rows exist, a main-thread task re-binds them once a second so each view can
 * re-check expiry. Clicks from any row go to one external listener.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import model.CacheRule;

import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayBarcodeLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayBasicShopItemLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayHistoryLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayIconSetLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayImageLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayLineLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayPriceLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayTextLayout;
import net.milafen.oulunjoukkoliikenne.R;

import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayItemView;

import util.ActionHandler;
import barcode.BarcodeSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopItemAdapter extends RecyclerView.Adapter<ShopItemAdapter.ItemViewHolder> {

    /**
     * Shop info given to setItems, or the ticket's own when that argument is null; it is passed to
     * history, basic-main and price rows.
     */
    private JSONObject shopInfo = null;
    private JSONArray items = null;
    /**
     * Dropped on detach, so rows bound after that receive null until setActionHandler is called
     * again.
     */
    private ActionHandler actionHandler = null; // action handler should be set from outside...
    private ActionHandler.ActionListener actionListener = null;
    /**
     * Also dropped on detach; barcode rows bound later get null until setBarcodeSource runs again.
     */
    private BarcodeSession barcodeSource = null;
    /**
     * Bound to the main looper, so refreshTask and its notifyItemChanged calls run on the UI
     * thread whichever thread calls startTimers.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Fragment external callbacks
    private ShopItemAdapter.OnItemClickListener itemClickListener;

    /**
     * The ticket from setItems, passed to text, barcode and history rows.
     */
    private CacheRule transaction = null;

    @Override
    public int getItemCount() {
        // Before setItems, or after setItems with a null array, the list is empty.
        return items != null ? items.length() : 0;
    }

    /**
     * Tracks whether refreshTask should be posted; setItems compares it with the new rows to
     * decide whether to start or stop the task.
     */
    private boolean hasTimers = false;
    /**
     * Positions of rows holding a "timer" or "show" object. setItems replaces the whole list
     * rather than editing it, and that swap and refreshTask's loop both hold lock.
     */
    private ArrayList<Integer> timerPositions = new ArrayList<Integer>();
    private final Object lock = new Object();

    /**
     * The view type is the layout resource itself, so onCreateViewHolder can inflate it directly.
     * A non-object entry or an unknown type maps to display_none; for example {"type":"line"} gets
     * display_line while {"type":"map"} gets display_none.
     */
    @Override
    public int getItemViewType(int position) {
        JSONObject row = items.optJSONObject(position);
        if (row == null) {
            return R.layout.display_none;
        }

        String typeName = row.optString("type", "");
        if (typeName.equals("text")) {
            return R.layout.display_text;
        } else if (typeName.equals("image")) {
            return R.layout.display_image;
        } else if (typeName.equals("history")) {
            return R.layout.display_history;
        } else if (typeName.equals("barcode")) {
            return R.layout.display_barcode;
        } else if (typeName.equals("basic-main")) {
            return R.layout.display_shopitem;
        } else if (typeName.equals("price")) {
            return R.layout.display_price;
        } else if (typeName.equals("iconset")) {
            return R.layout.display_iconset;
        } else if (typeName.equals("line")) {
            return R.layout.display_line;
        } else if (typeName.equals("placeholder")) {
            return R.layout.display_placeholder;
        }

        return R.layout.display_none;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Non-object entries are skipped, so the holder keeps what it showed before. If setup
        // throws, bind(null) still records the position but leaves data and the view unchanged.
        JSONObject item = items.optJSONObject(position);
        if (item != null) {
            try {
                holder.bind(item, position);
            } catch (Exception ex) {
                Log.e("ShopItemAdapter", "Exception onBindViewHolder item setup!", ex);
                holder.bind(null, position);
            }
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        // Forcing full width and wrapped height after inflating keeps every row as wide as the
        // list, whatever its layout root declares.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new ItemViewHolder(view);
    }

    @Override
    public void onViewRecycled(ShopItemAdapter.ItemViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void setBarcodeSource(BarcodeSession session) {
        barcodeSource = session;
    }

    public interface OnItemClickListener {
        void onItemClick(JSONObject object, int pos, View view, View iconView);
    }

    public void setItemClickListener(ShopItemAdapter.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Stopping the timers keeps refreshTask from reposting itself every second after the list is
     * gone. Because the references are dropped, a reattached adapter needs setBarcodeSource and
     * setActionHandler again.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        stopTimers();
        barcodeSource = null;
        actionHandler = null;
    }

    /**
     * Marks each timer row changed, which re-binds it. Since the row's JSONObject is the same,
     * bind skips setup and only re-checks expiry. The finally block reposts the task one second
     * later even if a notify throws, so it keeps running until stopTimers removes it.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                synchronized (lock) {
                    for (Integer pos : timerPositions) {
                        notifyItemChanged(pos);
                    }
                }
            } finally {
                handler.postDelayed(refreshTask, 1000);
            }
        }
    };

    /**
     * Holds the row last set up in data and the position from the latest bind; every click handler
     * reports both to itemClickListener.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public JSONObject data;
        int position = -1;

        public ItemViewHolder(View view) {
            super(view);
            // A click on the row itself reports a null icon view; the icon handlers installed in
            // bind pass the tapped ImageView instead.
            view.setOnClickListener(vw-> onRootClick(vw));
        }

        private void onRootClick(View vw) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(data, position, this.itemView, null);
            }
        }

        private void onLeftIconClick(ImageView imgV, View vw) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(data, position, this.itemView, imgV);
            }
        }

        private void onRightIconClick(ImageView imgV, View vw) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(data, position, this.itemView, imgV);
            }
        }

        /**
         * Maps the type string to the code used by the setup switch in bind. Placeholder and
         * unknown types give 0, which matches no case, so those rows get no setup, only the
         * display field and the expiry check.
         */
        private int getTypeCode(String type) {
            if (type.equals("text")) {
                return 1;
            } else if (type.equals("image")) {
                return 2;
            } else if (type.equals("barcode")) {
                return 3;
            } else if (type.equals("history")) {
                return 5;
            } else if (type.equals("basic-main")) {
                return 7;
            } else if (type.equals("price")) {
                return 8;
            } else if (type.equals("iconset")) {
                return 9;
            } else if (type.equals("line")) {
                return 10;
            }
            return 0;
        }

        public void bind(JSONObject display, int index) {
            position = index;

            if (display == null) {
                return;
            }

            int typeCode = getTypeCode(display.optString("type"));

            DisplayItemView vwItem = (DisplayItemView) this.itemView;
            // The display field is set on every bind, before the same-object check, so the view
            // always holds the current row.
            vwItem.setDisplayField(display);

            // Setup runs only when a different JSONObject arrives. Re-binding the same object, as
            // refreshTask does each second, skips setup and only reaches the expiry check below.
            if (data != display) {
                data = display;

                switch (typeCode) {
                    case 1:
                    case 6: {
                        DisplayTextLayout vwText = (DisplayTextLayout) this.itemView;
                        vwText.setup(display, transaction, actionHandler, actionListener);
                        ImageView left = vwText.getLeftIconImageView();
                        ImageView right = vwText.getRightIconImageView();
                        // Icon clicks pass the tapped ImageView, so the listener can tell them
                        // apart from a click on the row.
                        left.setOnClickListener(vw -> onLeftIconClick(left, vw));
                        right.setOnClickListener(vw ->onRightIconClick(right, vw));
                        break;
                    }
                    case 2: {
                        DisplayImageLayout vwImage = (DisplayImageLayout) this.itemView;
                        vwImage.setup(display, actionHandler, actionListener);
                        break;
                    }
                    case 3: {
                        DisplayBarcodeLayout vwBarcode = (DisplayBarcodeLayout) this.itemView;
                        vwBarcode.setBarcode(barcodeSource, display, transaction, position);
                        break;
                    }
                    case 5: {
                        DisplayHistoryLayout vwHistory = (DisplayHistoryLayout) this.itemView;
                        vwHistory.setup(display, shopInfo, transaction); // history needs shopinfo also
                        break;
                    }
                    case 7: {
                        DisplayBasicShopItemLayout vwLayout = (DisplayBasicShopItemLayout) this.itemView;
                        vwLayout.setup(display, shopInfo, actionHandler, actionListener);
                        break;
                    }
                    case 8: {
                        DisplayPriceLayout vwPrice = (DisplayPriceLayout) this.itemView;
                        vwPrice.setup(display, shopInfo);
                        break;
                    }
                    case 9: {
                        DisplayIconSetLayout iconSetV = (DisplayIconSetLayout) this.itemView;
                        iconSetV.setup(display, actionHandler, actionListener);
                        break;
                    }
                    case 10: {
                        DisplayLineLayout lineLayout = (DisplayLineLayout) this.itemView;
                        lineLayout.setup();
                        break;
                    }
                }

            }

            // Hide layouts that have expired
            if (!vwItem.isExpired()) {
                vwItem.showContent();
            } else {
                vwItem.hideContent();
            }
        }

    }

    /**
     * If info is null, shop info is taken from ticket, so ticket must then be non-null. This
     * rebuilds the list of timer rows and refreshes every row.
     */
    public void setItems(CacheRule ticket, JSONObject info, JSONArray inItems) {
        // always save shopinfo for reference
        shopInfo = info;
        transaction = ticket;
        items = inItems;

        if (info == null) {
            shopInfo = ticket.getShopInfo();
        }

        boolean foundTimers = false;

        ArrayList<Integer> newTimerPositions = new ArrayList<Integer>();

        // Create dummy structure for lookup of timers
        if (inItems != null) {
            // For example, rows [text, {"timer":{...}}, image, {"show":{...}}] give positions [1,
            // 3]. A "timer" or "show" value that is not a JSON object does not count.
            for (int i = 0; i < inItems.length(); ++i) {
                JSONObject item = inItems.optJSONObject(i);
                if (item != null) {
                    if (item.optJSONObject("timer") != null || item.optJSONObject("show") != null) {
                        newTimerPositions.add(i);
                        foundTimers = true;
                    }
                }
            }
        }

        // The task is started only when rows go from no timers to some, and stopped on the change
        // back. So while rows keep having timers it is not posted again from here.
        if (!hasTimers && foundTimers) { // has timers, none before
            startTimers();
        } else if (hasTimers && !foundTimers) { // had time, now none
            stopTimers();
        }

        hasTimers = foundTimers;

        // Swapped under lock so refreshTask never iterates the list while it is being replaced.
        synchronized (lock) {
            timerPositions = newTimerPositions;
        }
        // Re-binds every visible row, so rows whose JSONObject changed are set up again.
        notifyDataSetChanged();
    }

    public void setActionListener(ActionHandler.ActionListener listener) {
        actionListener = listener;
    }

    public void setActionHandler(ActionHandler handler) {
        actionHandler = handler;
    }

    /**
     * The first refresh runs one second after the call; each run then schedules the next.
     */
    public void startTimers() {
        handler.postDelayed(refreshTask, 1000);
    }

    /**
     * Removes every pending post of refreshTask. hasTimers is cleared with it, so the next setItems
     * with timer rows starts the task again.
     */
    public void stopTimers() {
        handler.removeCallbacks(refreshTask);
        hasTimers = false;
    }
}
