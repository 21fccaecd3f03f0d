/*
 * Shows one pack's items in a two-column grid. It also sets up what the adapter needs to sell
 * locked items: a billing helper, a callback manager for Facebook shares, and a listener that pays
 * for watched video ads. The pack, the easy mode flag and the pack type arrive as intent extras.
 * Purchase and share results come back through onActivityResult, which offers them first to the
 * billing helper and then to the share callbacks. onDestroy disposes of the billing helper and
 * removes the ad listener.
 */
package com.fenrovex.pixasso.cardViewItems;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.fenrovex.pixasso.MainActivity;
import com.fenrovex.pixasso.R;
import com.fenrovex.pixasso.pixelClass.CustomToast;
import com.fenrovex.pixasso.pixelClass.FilesHelper;
import com.fenrovex.pixasso.pixelClass.Pack;
import com.fenrovex.pixasso.pixelClass.Player;
import com.fenrovex.pixasso.util.IabHelper;
import com.fenrovex.pixasso.util.IabResult;
import com.robinhood.ticker.TickerView;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

/**
 * The items of one pack in a grid. Locked items are bought here, with the shop behind them.
 */
public class ItemsCardViewActivity extends Activity {

    /**
     * Comes from the "pack_info" parcel extra; its items travel inside it as one serialized list.
     */
    Pack mPack;
    FilesHelper.PACK_TYPE packType;
    boolean easyMode;
    /**
     * The same Player object is handed to the adapter and changed by the video reward listener.
     */
    Player player;
    TickerView txtItemsMoney;
    IabHelper mHelper;
    CallbackManager callbackManagerShop;
    /**
     * The listener set on it in onCreate is removed again in onDestroy.
     */
    final VunglePub vunglePub = VunglePub.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items);

        // The intent must carry "pack_info", "easy_mode" and "pack_type". A missing easy_mode
        // reads as false.
        Bundle extras = getIntent().getExtras();
        mPack = extras.getParcelable("pack_info");
        easyMode = extras.getBoolean("easy_mode");
        packType = (FilesHelper.PACK_TYPE) extras.getSerializable("pack_type");

        player = FilesHelper.readPlayerInfoFromInternal(this);
        ((TextView) findViewById(R.id.txtPackTitle)).setText(mPack.getName());
        txtItemsMoney = (TickerView) findViewById(R.id.txtItemsMoney);
        txtItemsMoney.setText(Integer.toString(player.getCoins()));

        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // Setup finishes asynchronously. A failure is only logged, and the adapter still receives
        // the helper.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess())
                    Log.d("ItemsCardViewActivity", "Billing setup failed: " + result);
            }
        });
        callbackManagerShop = CallbackManager.Factory.create();
        vunglePub.setEventListeners(vungleListener);

        RecyclerView recyclerItems = (RecyclerView) findViewById(R.id.recyclerItems);
        recyclerItems.setLayoutManager(new GridLayoutManager(this, 2));
        // Nothing in the game unlocks all items at once.
        recyclerItems.setAdapter(new ItemsAdapter(this, mPack, player, txtItemsMoney, packType, mHelper,
                easyMode, false, callbackManagerShop, vunglePub));
    }

    /**
     * Pays 50 coins for a watched video, as the play screen does.
     */
    private final EventListener vungleListener = new EventListener() {
        @Override
        public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            // Only a view the ad SDK reports as successful pays out. The callback may arrive off
            // the UI thread, so the coin update is posted to it.
            if (wasSuccessfulView) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The coins are added, shown, then saved with the whole player file. For
                        // example, 120 coins become 170.
                        player.setCoins(player.getCoins() + 50);
                        txtItemsMoney.setText(Integer.toString(player.getCoins()));
                        FilesHelper.writePlayerInfoToInternal(ItemsCardViewActivity.this, player);
                        new CustomToast(ItemsCardViewActivity.this, "You receive 50 coins. Enjoy your rewards!").show();
                    }
                });
            }
        }

        @Override
        public void onAdStart() {
        }

        @Override
        public void onAdUnavailable(String reason) {
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
        }

        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper consumes its own purchase results, and only the rest reach the
        // default handling. The share callback manager sees every result either way.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
        callbackManagerShop.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
        // Removing the listener stops the reward code from running for this finished activity.
        vunglePub.removeEventListeners(vungleListener);
    }
}
