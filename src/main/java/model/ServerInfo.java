/*
 * Wraps the serverinfo data and builds fresh typed views of its merchant and shops on each call,
 * leaving the other fields to callers through getJson; a null answer becomes an empty object.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Server and shop info (the "data" of serverinfo). JSON read here: {"merchant": {Merchant},
 * "shopInfo": {"id", "name"}, "shops": [{ShopEntry}]}; the other fields (urls, url_template ...)
 * are read through getJson by the classes that use them.
 */
public class ServerInfo {
    private final JSONObject json;

    public ServerInfo(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    /**
     * Returns the live object, not a copy: changes made by callers are seen by every later getter.
     */
    public JSONObject getJson() {
        return json;
    }

    /**
     * The external shops; empty when none.
     */
    public List<ShopEntry> getShops() {
        List<ShopEntry> shops = new ArrayList<>();
        JSONArray list = json.optJSONArray("shops");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject shop = list.optJSONObject(i);
                // Non-object entries are skipped.
                if (shop != null) {
                    shops.add(new ShopEntry(shop));
                }
            }
        }
        return shops;
    }

    /**
     * Null when the server sent no merchant.
     */
    public Merchant getMerchant() {
        JSONObject merchant = json.optJSONObject("merchant");
        return merchant != null ? new Merchant(merchant) : null;
    }

    /**
     * The app's own shop; its name is "" when the server sent none.
     */
    public ShopEntry getShopInfo() {
        // Never null: ShopEntry turns a missing shopInfo into an empty shop whose id and name are
        // "".
        return new ShopEntry(json.optJSONObject("shopInfo"));
    }
}
