/*
 * Holds one purchase offer built from the response data: the product list, the product currently
 * chosen, the stored payment method and the id of a purchase being repeated. Only the selection
 * and the original id change after construction.
 */
package purchase;

import org.json.JSONObject;

import java.io.Serializable;

import model.Account;
import model.ProductList;
import model.ProductSelection;

/**
 * What the products answer offers for buying. JSON (its "data"): {"product": [{product}],
 * "payment_method": {Account} | null}. The selection is the first product.
 */
public class PurchaseObject implements Serializable {
    private final ProductList products;
    private ProductSelection selection;
    private final Account paymentMethod;
    private String originalId = "";

    public PurchaseObject(JSONObject data) {
        // Null data is read as an empty object, which gives an empty list, no selection and no
        // payment method.
        JSONObject source = data != null ? data : new JSONObject();
        products = new ProductList(source.optJSONArray("product"));
        // The first product is preselected; setSelection can later set any selection, and nothing
        // checks that it comes from the list.
        selection = products.isEmpty() ? null : products.get(0);
        JSONObject method = source.optJSONObject("payment_method");
        paymentMethod = method != null ? new Account(method) : null;
    }

    public ProductList getProducts() {
        return products;
    }

    /**
     * Null when there are no products.
     */
    public ProductSelection getSelection() {
        return selection;
    }

    public void setSelection(ProductSelection selection) {
        this.selection = selection;
    }

    /**
     * The stored payment method; null when the user has none.
     */
    public Account getPaymentMethod() {
        return paymentMethod;
    }

    /**
     * The transaction this purchase repeats, sent with the purchase as "original_id".
     */
    public void setOriginalId(String originalId) {
        // Null is stored as "", so getOriginalId never returns null.
        this.originalId = originalId != null ? originalId : "";
    }

    public String getOriginalId() {
        return originalId;
    }
}
