package com.fenrovex.pixasso.util;

/**
 * Told when the shop is done: the coins bought, or 0 when nothing was bought.
 */
public interface ShopCompleteListener {
    void onShopComplete(int numCoins);
}
