/*
 * Callbacks Manager invokes for product listings, completed purchases and errors.
 */
package com.mellero.android.ppay;

import java.util.List;

public interface  IPayClient {
    void onProductsListed(List<Product> products, List<String> ownedIds);
    void onBought(String id);
    void onError(String error);
}
