/*
 * Shows the items of one pack as cards in a RecyclerView, each with its name, a price or "FREE" or
 * "Finished" label, and a pixel picture built on a background task. Tapping an unlocked card
 * starts GameActivity with the pack, the item's position, the pack type and easy mode, finishes
 * the current activity and may show an interstitial ad. Tapping a locked card opens a buy dialog.
 * The dialog spends the player's coins, marks the item open, saves pack and player, and rebinds
 * the list. When coins fall short it opens the shop dialog instead, which can play a video ad or
 * credit bought coins. mPlayer, currentPackItems and txtPlayerMoney are shared by every row and
 * dialog.
 */
package com.fenrovex.pixasso.cardViewItems;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.fenrovex.pixasso.GameActivity;
import com.fenrovex.pixasso.GamePreferences;
import com.fenrovex.pixasso.R;
import com.fenrovex.pixasso.ShareToFacebookActivity;
import com.fenrovex.pixasso.customDialogs.ViewDialogShop;
import com.fenrovex.pixasso.pixelClass.CustomToast;
import com.fenrovex.pixasso.pixelClass.FilesHelper;
import com.fenrovex.pixasso.pixelClass.Pack;
import com.fenrovex.pixasso.pixelClass.PixelRelativeLayout;
import com.fenrovex.pixasso.pixelClass.PixelTableLayout;
import com.fenrovex.pixasso.pixelClass.Player;
import com.fenrovex.pixasso.util.IabHelper;
import com.fenrovex.pixasso.util.ShopCompleteListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.robinhood.ticker.TickerView;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.Random;

public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.MyViewHolder> {

    private Context mContext;
    private Pack selectedPack;
    private FilesHelper.PACK_TYPE selectedPackType;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    private boolean easyMode;
    private Player mPlayer;
    private CallbackManager callbackManagerShop;
    private Boolean isAllItemsUnlocked;
    private IabHelper mHelper;
    private ViewDialogShop viewDialogShop;
    private VunglePub vunglePub;

    TickerView txtPlayerMoney;

    /**
     * nextInt(2) + 1 yields 1 or 2, and only 1 shows the ad, so a loaded ad appears on about half
     * of the calls. Ads-free players return before any roll.
     */
    public void displayInterstitialAds() {
        boolean isAdsFree = GamePreferences.restoreIsAdsFree(mContext);
        if (isAdsFree){
            return;
        } else {
            int random = new Random().nextInt(2) + 1;
            if (random == 1 && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Besides finding the card views, each new holder builds the shared param field and replaces
     * the adapter's interstitialAd with a freshly loading one. displayInterstitialAds therefore
     * uses the ad made by the most recently built holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, count, cost;
        public LinearLayout mLinearLayout, layItemText;
        public LinearLayout layShareItem;
        public PixelRelativeLayout layItemImage;
        public View viewItemShadow;
        public ImageView imgShareToFriends;

        public MyViewHolder(View view) {
            super(view);
            Typeface custom_font = Typeface.createFromAsset(mContext.getAssets(),  "fonts/PressStart2P-Regular.ttf");
            mLinearLayout = (LinearLayout) view.findViewById(R.id.cardItem);
            layItemText = (LinearLayout) view.findViewById(R.id.layItemText);
            layShareItem = (LinearLayout) view.findViewById(R.id.layShareItem);
            title = (TextView) view.findViewById(R.id.title);
            title.setTypeface(custom_font);

            count = (TextView) view.findViewById(R.id.count);
            count.setTypeface(custom_font);
            viewItemShadow = view.findViewById(R.id.viewItemShadow);
            layItemImage = (PixelRelativeLayout) view.findViewById(R.id.layItemImage);
            imgShareToFriends = (ImageView) view.findViewById(R.id.imgShareToFriends);

            // Applied in onBindViewHolder to layItemText of unfinished items, whose share block is
            // hidden; weight 1.0 lets the text block take the row's free space.
            param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1.0f
            );

            //For admob - Initialization
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd = new InterstitialAd(mContext);
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitialAd.loadAd(adRequest);
        }
    }

    LinearLayout.LayoutParams param;
    ArrayList<Pack.Item> currentPackItems;

    /**
     * The item list is read from the pack once here; getItemCount, binding and the click handlers
     * all index into this same list.
     */
    public ItemsAdapter(Context context, Pack currentPack,
                        Player player, TickerView txtPlayerMoney,
                        FilesHelper.PACK_TYPE pack_type,
                        IabHelper iabHelper,
                        boolean easyMode, Boolean isAllItemsUnlocked,
                        CallbackManager callbackManagerShop, VunglePub vunglePub) {
        this.mContext = context;
        this.selectedPack = currentPack;
        this.mPlayer = player;
        this.mHelper = iabHelper;
        this.callbackManagerShop = callbackManagerShop;
        this.txtPlayerMoney = txtPlayerMoney;
        this.selectedPackType = pack_type;
        this.easyMode = easyMode;
        this.isAllItemsUnlocked = isAllItemsUnlocked;
        this.vunglePub = vunglePub;
        currentPackItems = currentPack.getItems();
    }

    @Override
    public ItemsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_item, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * The ID is the position, so it identifies a slot in the list rather than a particular item.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Worked cases for an unopened item when not all items are unlocked: cost 0 shows "FREE" and
     * is unlocked, cost 150 shows "150 Coins" and is locked. Cost 1 shows "1 Coins" but is not
     * locked, because locking needs a cost above 1.
     */
    @Override
    public void onBindViewHolder(final ItemsAdapter.MyViewHolder holder, final int position) {
        final Pack.Item item = currentPackItems.get(position);
        Boolean isCurrentItemWithMoney = false;
        // Only a cost above 1 counts as a paid item; this flag feeds itemLocked below.
        if (item.getCost() > 1){
            isCurrentItemWithMoney = true;
        }

        holder.title.setText(item.getItemName());

        // Unfinished items hide the share block. Finished items show it, and their label ignores
        // cost and unlock state.
        if (!item.isFinished()){
            if (item.getCost() == 0 || isAllItemsUnlocked || item.isOpen()) {
                holder.count.setText("FREE");
            } else {
                holder.count.setText(item.getCost() + " Coins");
            }

            holder.layShareItem.setVisibility(View.GONE);
            holder.layItemText.setLayoutParams(param);

        } else {
            holder.count.setText("Finished");
            holder.layShareItem.setVisibility(View.VISIBLE);
        }

        // Recycling is off because the task below adds its layout to this holder when it finishes.
        // A reused or rebound holder would collect several, or show another item's picture.
        holder.setIsRecyclable(false);
        new GenerateDrawableFromCellsTask(holder,
                item.getItemDrawings(),
                item.isFinished()).execute();

        // An item is locked only if it is not open, the unlock-all flag is off, and it costs more
        // than 1 coin.
        boolean itemLocked = !item.isOpen() && !isAllItemsUnlocked && isCurrentItemWithMoney;
        // The listeners capture position and lock state at bind time. After a purchase,
        // notifyDataSetChanged rebinds the rows, so new listeners see the item as open.
        holder.mLinearLayout.setOnClickListener(new OnItemClick(position, itemLocked));
        holder.layItemImage.setOnClickListener(new OnItemClick(position, itemLocked));
        holder.imgShareToFriends.setOnClickListener(new onShareToFriendsClick(position));
    }

    /**
     * Returns the first drawing whose type matches, or null when none does; callers pass that
     * result on unchecked.
     */
    private Pack.Drawing getDrawingByType(ArrayList<Pack.Drawing> itemDrawings, Pack.DRAWING_TYPE drawingType){
        for (Pack.Drawing drawing: itemDrawings){
            if (drawing.getDrawingType() == drawingType){
                return drawing;
            }
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return currentPackItems.size();
    }

    /**
     * These fields are reassigned each time buyingDialog runs, so they always refer to the last
     * dialog built.
     */
    Button mCancel, mBuy;
    TextView mTitle, mMessage;

    /**
     * The price falls back to 200 when the item's cost is 1 or less. A cost of 350 is shown and
     * charged as 350. Locked items reach here only with cost above 1, so through OnItemClick the
     * item's own cost is used.
     */
    private void buyingDialog(final int position) {

        Typeface custom_font = Typeface.createFromAsset(mContext.getAssets(),  "fonts/PressStart2P-Regular.ttf");

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_buy);
        mCancel = (Button) dialog.findViewById(R.id.buttonNegative);
        mBuy = (Button) dialog.findViewById(R.id.buttonPositive);
        mTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
        mMessage = (TextView) dialog.findViewById(R.id.textViewMessage);
        mCancel.setTypeface(custom_font);
        mBuy.setTypeface(custom_font);
        mTitle.setTypeface(custom_font);
        mMessage.setTypeface(custom_font);

        mTitle.setText("Buying Item");
        mMessage.setText("You like to buy this item?");

        int costOfItem = 200;
        if (currentPackItems.get(position).getCost() > 1) {
            costOfItem = currentPackItems.get(position).getCost();
        }

        mBuy.setText(Integer.toString(costOfItem));

        final int itemCost = costOfItem;

        mBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with 120 coins and a 200-coin item the shop dialog opens and nothing is
                // bought; with 500 coins the purchase branch leaves 300.
                if ( itemCost > mPlayer.getCoins()){

                    viewDialogShop = new ViewDialogShop();
                    viewDialogShop.showDialog((Activity)mContext, mHelper, callbackManagerShop);
                    viewDialogShop.setStartVideoListener(new ViewDialogShop.OnStartVideoListener() {
                        @Override
                        public void onStartVideo() {
                            if (vunglePub.isAdPlayable()){
                                vunglePub.playAd();
                            } else {
                                CustomToast toast = new CustomToast(mContext,
                                        "No video offer available. Please try again later!");
                                toast.show();
                            }
                        }
                    });
                    viewDialogShop.addShopCompleteListener(new ShopCompleteListener() {
                        @Override
                        public void onShopComplete(final int numCoins) {
                            // A completion with 0 coins changes nothing. Otherwise the coin total,
                            // its on-screen ticker and the saved player file are updated together,
                            // posted to the UI thread because a view is touched.
                            if (numCoins != 0){
                                ((Activity)mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPlayer.setCoins(mPlayer.getCoins() + numCoins);
                                        txtPlayerMoney.setText(Integer.toString(mPlayer.getCoins()));
                                        FilesHelper.writePlayerInfoToInternal(mContext, mPlayer);
                                    }
                                });

                            }
                            // The shop dialog closes on every completion, whether or not coins
                            // were added.
                            viewDialogShop.getDialog().dismiss();
                        }
                    });
                } else {
                    // The steps run in order: charge the coins, refresh the display, open the
                    // item, save the pack, save the player, rebind so the card shows "FREE" and
                    // stops opening this dialog.
                    int newCoins = mPlayer.getCoins() - itemCost;
                    mPlayer.setCoins(newCoins);
                    txtPlayerMoney.setText(Integer.toString(mPlayer.getCoins()));

                    currentPackItems.get(position).setOpen(true);
                    FilesHelper.writePackToInternal(mContext, selectedPack, selectedPackType, easyMode);

                    FilesHelper.writePlayerInfoToInternal(mContext, mPlayer);

                    notifyDataSetChanged();
                }
                // Runs in both branches, so the buy dialog is closed even when the shop dialog has
                // just been opened over it.
                dialog.dismiss();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // The animation style is set on the window before show so the dialog slides in.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationSlide;

        dialog.show();

    }

    /**
     * Builds an item's picture off the UI thread and attaches it to the holder on the UI thread
     * afterwards; the holder passed in must stay tied to this item until then.
     */
    class GenerateDrawableFromCellsTask extends AsyncTask<Void, Void, Void>{

        PixelTableLayout pixelTableLayout;
        ArrayList<Pack.Drawing> itemDrawings;
        ItemsAdapter.MyViewHolder myViewHolder;
        boolean isFinished;

        public GenerateDrawableFromCellsTask(MyViewHolder holder, ArrayList<Pack.Drawing> itemDrawings, boolean itemFinished) {
            this.itemDrawings = itemDrawings;
            myViewHolder = holder;
            isFinished = itemFinished;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work; doInBackground replaces this
            // layout with the generated one.
            pixelTableLayout = new PixelTableLayout(mContext);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The card always shows the FULL drawing. When the item has none, null is passed to
            // the generator.
            Pack.Drawing itemFullDrawing = getDrawingByType(itemDrawings, Pack.DRAWING_TYPE.FULL);
            pixelTableLayout = GameActivity.generateLayoutFromDrawing(mContext, itemFullDrawing, false);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The picture is added first so that, for unfinished items, bringToFront can then
            // raise the shadow above it; finished items show the picture without the shadow.
            myViewHolder.layItemImage.addView(pixelTableLayout);
            if (isFinished) {
                myViewHolder.viewItemShadow.setVisibility(View.GONE);
            } else {
                myViewHolder.viewItemShadow.setVisibility(View.VISIBLE);
                myViewHolder.viewItemShadow.bringToFront();
            }
        }
    }

    /**
     * Shares the item's CURRENT drawing, the state being drawn rather than the FULL picture shown
     * on the card.
     */
    private class onShareToFriendsClick implements View.OnClickListener{

        int position;
        public onShareToFriendsClick(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Pack.Drawing drawingToShare = getDrawingByType(currentPackItems.get(position).getItemDrawings(), Pack.DRAWING_TYPE.CURRENT);

            Intent intent = new Intent(mContext, ShareToFacebookActivity.class);
            // Passing the drawing as an extra requires Pack.Drawing to be Serializable or
            // Parcelable.
            intent.putExtra("drawing_to_share", drawingToShare);

            mContext.startActivity(intent);
        }
    }

    /**
     * The lock state is decided at bind time. Locked items open the buy dialog; all others open
     * the game.
     */
    class OnItemClick implements View.OnClickListener{

        int position;
        boolean itemLocked;

        public OnItemClick(int position, boolean itemLocked) {
            this.position = position;
            this.itemLocked = itemLocked;
        }

        @Override
        public void onClick(View view) {
            if (itemLocked) {
                buyingDialog(position);
            } else {
                Intent intent = new Intent(mContext, GameActivity.class);
                intent.putExtra("pack_type", selectedPackType);
                // selected_item is the item's index in currentPackItems, and the whole pack
                // travels under pack_info.
                intent.putExtra("selected_item", position);
                intent.putExtra("pack_info", selectedPack);
                intent.putExtra("easy_mode", easyMode);
                mContext.startActivity(intent);
                ((Activity)mContext).finish();

                // The ad is requested after the game activity has been started and this one told
                // to finish, so it appears over the transition.
                displayInterstitialAds();
            }
        }
    }

}
