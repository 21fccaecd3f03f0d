// Stand-in for the store's in-app billing service: a purchase answers unpaid; only a test's own call makes it answer paid.
package com.fenrovex.pixasso.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    private boolean paid;

    public IabHelper(Context ctx, String base64PublicKey) {}

    // Only a test calls this.
    public void setAnswersPaid(boolean paid) { this.paid = paid; }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful"));
    }

    /**
     * Calls the listener before returning, with a null Purchase unless setAnswersPaid(true);
     * response 1 marks failure, and requestCode and extraData are ignored.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (paid) listener.onIabPurchaseFinished(new IabResult(0, "Paid"), new Purchase(sku));
        else listener.onIabPurchaseFinished(new IabResult(1, "Unpaid: no store here"), null);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new IabResult(0, "Consumed"));
    }

    public void flagEndAsync() {}

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }

    public void dispose() {}
}
