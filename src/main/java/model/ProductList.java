/*
 * Turns a JSON array of products into a list of ProductSelection; a null array gives an empty
 * list, and entries that are not JSON objects are skipped.
 */
package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The products of an answer's "product" array.
 */
public class ProductList extends ArrayList<ProductSelection> {

    public ProductList(JSONArray products) {
        if (products != null) {
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.optJSONObject(i);
                if (product != null) {
                    add(ProductSelection.fromProduct(product));
                }
            }
        }
    }
}
