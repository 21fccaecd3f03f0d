// Stand-in for the store's in-app billing service: a purchase answers unpaid; only a test's own call makes it answer paid.
package com.fenrovex.pixasso.util;

public class Purchase {
    private final String sku;
    public Purchase(String sku) { this.sku = sku; }
    public String getSku() { return sku; }
}
