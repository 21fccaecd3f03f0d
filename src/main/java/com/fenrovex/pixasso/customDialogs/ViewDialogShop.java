/*
 * Shows a shop dialog where the player buys coin packs, asks for a video for free coins, or shares
 * a link once on Facebook for a reward, and reports each reward outcome as a coin count to
 * registered listeners. showDialog must run first: it stores the billing helper, the Facebook
 * callback manager and the activity, builds the layout and wires every click. A pack click starts
 * a purchase through the helper; a successful purchase is then consumed, and only a successful
 * consume grants coins, while any failure reports 0. The share reward arrives through the Facebook
 * callback registered in showDialog.
 */
package com.fenrovex.pixasso.customDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.fenrovex.pixasso.GamePreferences;
import com.fenrovex.pixasso.R;
import com.fenrovex.pixasso.pixelClass.CustomToast;
import com.fenrovex.pixasso.util.IabHelper;
import com.fenrovex.pixasso.util.IabResult;
import com.fenrovex.pixasso.util.Purchase;
import com.fenrovex.pixasso.util.ShopCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class ViewDialogShop {

    /**
     * Notified in insertion order by shopDialogComplete; a listener added twice is called twice
     * per event.
     */
    private List<ShopCompleteListener> shopCompleteListeners = new ArrayList<ShopCompleteListener>();


    /**
     * Replaced by a new Dialog on every showDialog call and null before the first one, so
     * getDialog returns null until then.
     */
    public Dialog dialog;
    /**
     * Assigned only in showDialog, so the set...ButtonListener methods throw NullPointerException
     * if called earlier.
     */
    LinearLayout oneCoin;
    LinearLayout twoCoins;
    LinearLayout threeCoins;
    LinearLayout fourCoins;
    LinearLayout freeCoinsShop;
    LinearLayout layShareFacebookShop;
    LinearLayout layLoginFacebookShop;
    Activity activity;
    /**
     * Stored by showDialog and read later by the billing callbacks; a second showDialog call
     * overwrites them for pending callbacks too.
     */
    IabHelper mHelper;
    CallbackManager facebookCallbackManager;
    ShareDialog shareGameDialog;

    /**
     * Compared with purchase.getSku() in both billing callbacks; a purchase whose SKU matches none
     * of these four is neither consumed nor reported.
     */
    public static final String ITEM_SKU_ONE = "com.fenrovex.pixasso.400coins";
    public static final String ITEM_SKU_TWO = "com.fenrovex.pixasso.2500coins";
    public static final String ITEM_SKU_THREE = "com.fenrovex.pixasso.6000coins";
    public static final String ITEM_SKU_FOUR = "com.fenrovex.pixasso.13000coins";



    public void showDialog(final Activity activity, IabHelper mHelper, CallbackManager facebookCallbackManager){

        this.mHelper = mHelper;
        this.facebookCallbackManager = facebookCallbackManager;
        this.activity = activity;

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_shop);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // The font is loaded from assets on every call; if the file is missing, creation fails
        // here before any view is set up.
        Typeface custom_font = Typeface.createFromAsset(activity.getAssets(),  "fonts/PressStart2P-Regular.ttf");

        oneCoin = (LinearLayout) dialog.findViewById(R.id.oneCoinShop);
        twoCoins = (LinearLayout) dialog.findViewById(R.id.twoCoinsShop);
        threeCoins = (LinearLayout) dialog.findViewById(R.id.threeCoinsShop);
        fourCoins = (LinearLayout) dialog.findViewById(R.id.fourCoinsShop);
        freeCoinsShop = (LinearLayout) dialog.findViewById(R.id.freeCoinsShop);
        layShareFacebookShop = (LinearLayout) dialog.findViewById(R.id.layShareFacebookShop);
        layLoginFacebookShop = (LinearLayout) dialog.findViewById(R.id.layLoginFacebookShop);

        TextView oneCoinTextView = (TextView) dialog.findViewById(R.id.oneCoinsTextView);
        TextView oneCoinMoneyTextView = (TextView) dialog.findViewById(R.id.oneCoinMoneyTextView);
        TextView twoCoinsTextView = (TextView) dialog.findViewById(R.id.twoCoinsTextView);
        TextView twoCoinsMoneyTextView = (TextView) dialog.findViewById(R.id.twoCoinsMoneyTextView);
        TextView threeCoinsTextView = (TextView) dialog.findViewById(R.id.threeCoinsTextView);
        TextView threeCoinsMoneyTextView = (TextView) dialog.findViewById(R.id.threeCoinsMoneyTextView);
        TextView fourCoinsTextView = (TextView) dialog.findViewById(R.id.fourCoinsTextView);
        TextView fourCoinsMoneyTextView = (TextView) dialog.findViewById(R.id.fourCoinsMoneyTextView);
        TextView freeCoinsMoneyTextView = (TextView) dialog.findViewById(R.id.freeCoinsMoneyTextView);
        TextView freeCoinsTextView = (TextView) dialog.findViewById(R.id.freeCoinsTextView);
        TextView txtShareFacebookCoins = (TextView) dialog.findViewById(R.id.txtShareFacebookCoins);
        TextView txtShareFacebookText = (TextView) dialog.findViewById(R.id.txtShareFacebookText);
        TextView txtLoginFacebookCoins = (TextView) dialog.findViewById(R.id.txtLoginFacebookCoins);
        TextView txtLoginFacebookText = (TextView) dialog.findViewById(R.id.txtLoginFacebookText);

        TextView shopTitle = (TextView) dialog.findViewById(R.id.textViewTitleShop);

        shopTitle.setTypeface(custom_font);

        oneCoinTextView.setTypeface(custom_font);
        oneCoinMoneyTextView.setTypeface(custom_font);
        twoCoinsTextView.setTypeface(custom_font);
        twoCoinsMoneyTextView.setTypeface(custom_font);
        threeCoinsTextView.setTypeface(custom_font);
        threeCoinsMoneyTextView.setTypeface(custom_font);
        fourCoinsTextView.setTypeface(custom_font);
        fourCoinsMoneyTextView.setTypeface(custom_font);
        freeCoinsMoneyTextView.setTypeface(custom_font);
        freeCoinsTextView.setTypeface(custom_font);
        txtShareFacebookCoins.setTypeface(custom_font);
        txtShareFacebookText.setTypeface(custom_font);
        txtLoginFacebookCoins.setTypeface(custom_font);
        txtLoginFacebookText.setTypeface(custom_font);

        // Each pack row starts the purchase flow for its own SKU; the set...ButtonListener methods
        // replace these handlers.
        oneCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPurchaseFlow(ITEM_SKU_ONE);
            }
        });

        twoCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPurchaseFlow(ITEM_SKU_TWO);
            }
        });

        threeCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPurchaseFlow(ITEM_SKU_THREE);
            }
        });

        fourCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPurchaseFlow(ITEM_SKU_FOUR);
            }
        });

        // Does nothing unless setStartVideoListener was called; the dialog itself grants no coins
        // for this row.
        freeCoinsShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnStartVideoListener != null){
                    mOnStartVideoListener.onStartVideo();
                }
            }
        });

        // The title doubles as the close control: tapping it cancels the dialog.
        shopTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });


        // The animation style is set before show so it applies to the entrance as well as the
        // exit.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationFade;
        dialog.show();

        // The persisted flag makes the share reward one-time: once a share succeeds, later
        // openings hide the row. When hidden, shareGameDialog is never created, but the row is
        // GONE so its click listener below cannot fire.
        if(GamePreferences.restoreIsSharedGameOnFacebook(activity)){

            layShareFacebookShop.setVisibility(View.GONE);

        }else{
            shareGameDialog = new ShareDialog(activity);
            // These callbacks run only when the activity passes its activity results to the same
            // CallbackManager given to showDialog.
            shareGameDialog.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    // The 300-coin reward is reported to listeners before the flag is saved, so
                    // the row is hidden only from the next opening on.
                    shopDialogComplete(300);
                    GamePreferences.saveIsSharedGameOnFacebook(activity,true);
                    Log.i("share", result.toString());
                }

                @Override
                public void onCancel() {
                    // Cancel and error show the same toast and leave the flag unset, so the player
                    // can retry the share.
                    new CustomToast(activity, "You need to share post to get free coins!").show();
                }

                @Override
                public void onError(FacebookException e) {
                    new CustomToast(activity, "You need to share post to get free coins!").show();
                }
            });
        }


        layShareFacebookShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If the share dialog cannot show link content on this device, the click silently
                // does nothing.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle("Pixasso")
                            .setContentDescription(
                                    "I really enjoy drawing on Pixasso. You gonna like it!")
                            .setContentUrl(Uri.parse("http://studio.example/pixasso"))
                                    .setShareHashtag(new ShareHashtag.Builder().setHashtag("#pixasso").build())
                            .build();

                    shareGameDialog.show(linkContent);

                }
            }
        });
    }

    public void addShopCompleteListener(ShopCompleteListener toAdd){
        shopCompleteListeners.add(toAdd);
    }

    /**
     * Central reward path for purchases and shares: passes numCoins to each listener, with 0
     * meaning a failed purchase or consume.
     */
    public void shopDialogComplete(int numCoins){

        for (ShopCompleteListener completeListener : shopCompleteListeners) {
            completeListener.onShopComplete(numCoins);
        }
    }

    /**
     * Failure reports 0 and returns before any SKU is read; a known SKU is passed to consumeAsync,
     * and coins are granted only in mConsumeFinishedListener once consumption finishes.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (result.isFailure()) {
                shopDialogComplete(0);
                return;
            }
            else if (purchase.getSku().equals(ITEM_SKU_ONE)) {

                mHelper.consumeAsync(purchase, mConsumeFinishedListener);

            }
            else if (purchase.getSku().equals(ITEM_SKU_TWO)) {

                mHelper.consumeAsync(purchase, mConsumeFinishedListener);

            }
            else if (purchase.getSku().equals(ITEM_SKU_THREE)) {

                mHelper.consumeAsync(purchase, mConsumeFinishedListener);

            }
            else if (purchase.getSku().equals(ITEM_SKU_FOUR)) {

                mHelper.consumeAsync(purchase, mConsumeFinishedListener);

            }
        }
    };

    /**
     * Maps each consumed SKU to its coin reward, for example ITEM_SKU_ONE gives 800 coins alone,
     * while ITEM_SKU_TWO gives 4500 coins and also sets the ads-free flag; a failed consume
     * reports 0.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            if (result.isSuccess()) {

                if(purchase.getSku().equals(ITEM_SKU_ONE)){

                    shopDialogComplete(800);

                }else if(purchase.getSku().equals(ITEM_SKU_TWO)){

                    shopDialogComplete(4500);
                    // The ads-free flag is saved after listeners are notified, for every pack
                    // except ITEM_SKU_ONE.
                    GamePreferences.saveIsAdsFree(activity, true);

                }else if(purchase.getSku().equals(ITEM_SKU_THREE)){

                    shopDialogComplete(9500);
                    GamePreferences.saveIsAdsFree(activity, true);

                }else if(purchase.getSku().equals(ITEM_SKU_FOUR)){

                    shopDialogComplete(20000);
                    GamePreferences.saveIsAdsFree(activity, true);

                }
            }
            else {
                shopDialogComplete(0);
            }
        }
    };

    public Dialog getDialog(){

        return dialog;
    }

    /**
     * Only swaps the stored reference; the next showDialog call replaces it again with a fresh
     * Dialog.
     */
    public void setDialog(Dialog dialog){

        this.dialog = dialog;
    }

    /**
     * Replaces the handler set in showDialog, so the row no longer starts a purchase unless the
     * new listener does so itself.
     */
    public void setOneButtonListener(View.OnClickListener oneClick){

        oneCoin.setOnClickListener(oneClick);
    }

    public void setTwoButtonListener(View.OnClickListener twoClick){

        twoCoins.setOnClickListener(twoClick);
    }

    public void setThreeButtonListener(View.OnClickListener threeClick){

        threeCoins.setOnClickListener(threeClick);
    }

    public void setFourButtonListener(View.OnClickListener fourClick){

        fourCoins.setOnClickListener(fourClick);

    }


    /**
     * Passes mPurchaseFinishedListener as the callback, so every purchase result flows through the
     * two billing listeners above.
     */
    private void launchPurchaseFlow(String ITEM_SKU) {

        if(mHelper != null){
            mHelper.flagEndAsync();
        }

        mHelper.launchPurchaseFlow(activity, ITEM_SKU, 10001,
                mPurchaseFinishedListener, "mypurchasetoken");
    }

    /**
     * Null until setStartVideoListener is called; the free-coins click checks it before use.
     */
    OnStartVideoListener mOnStartVideoListener;

    public interface OnStartVideoListener{
        void onStartVideo();
    }

    /**
     * Replaces any earlier listener; passing null turns the free-coins row into a no-op.
     */
    public void setStartVideoListener(OnStartVideoListener onStartVideoListener){
        mOnStartVideoListener = onStartVideoListener;
    }
}
