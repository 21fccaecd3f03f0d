/*
 * Shows each item of a downloaded pack as a card, rendering the item's FULL drawing off the main
 * thread and wiring tap, share and delete actions. Binding a card starts a
 * GenerateDrawableFromCellsTask, attaches three click listeners that keep the bound position, and
 * loads a new interstitial into the shared interstitialAd field. Tapping a card opens GameActivity
 * for that item and finishes the hosting activity. The share icon hands the FULL drawing to
 * ShareToFacebookActivity. Deleting goes through a confirmation dialog that removes the item and
 * its name, writes downloadedPack and the names list to internal storage, then calls the optional
 * delete listener.
 */
package com.fenrovex.pixasso.cardViewDownloads;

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

import com.fenrovex.pixasso.GameActivity;
import com.fenrovex.pixasso.GamePreferences;
import com.fenrovex.pixasso.R;
import com.fenrovex.pixasso.ShareToFacebookActivity;
import com.fenrovex.pixasso.pixelClass.FilesHelper;
import com.fenrovex.pixasso.pixelClass.Pack;
import com.fenrovex.pixasso.pixelClass.PixelRelativeLayout;
import com.fenrovex.pixasso.pixelClass.PixelTableLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.robinhood.ticker.TickerView;

import java.util.ArrayList;
import java.util.Random;

public class ItemsDownloadsAdapter extends RecyclerView.Adapter<ItemsDownloadsAdapter.MyViewHolder> {

    /**
     * Items shown on the cards, taken from the constructor's pack. The positions captured by the
     * click listeners index into this list.
     */
    private ArrayList<Pack.Item> mItems;
    private Context mContext;
    private Pack     downloadedPack     = null;
    /**
     * Names of downloaded items. Each MyViewHolder constructor reloads it from
     * user_downloaded_names.json, or sets an empty list when that file is absent. deleteItem
     * removes one name from it and saves it back.
     */
    private ArrayList <String>   localUserDownloadedNames;

    TickerView txtPlayerMoney;

    /**
     * Replaced on every bind, so displayInterstitialAds checks the ad created by the most recent
     * onBindViewHolder call.
     */
    private InterstitialAd interstitialAd;

    private AdRequest adRequest;

    /**
     * Lets the host react to a confirmed deletion. It is called only after the pack and the names
     * list have been written.
     */
    public interface OnDrawingDeleteListener{
        void onDeleteDrawing();
    }

    OnDrawingDeleteListener mOnDrawingDeleteListener;

    public ItemsDownloadsAdapter(Context context, Pack pack, TickerView playerMoney) {
        mItems = pack.getItems();
        mContext = context;
        downloadedPack = pack;
        txtPlayerMoney = playerMoney;
    }

    @Override
    public ItemsDownloadsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.downloaded_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        Pack.Item mItem = mItems.get(position);

        // The task only ever adds a view to layItemImage. If a holder were reused for another
        // position, it would gain a second drawing on top of the first.
        holder.setIsRecyclable(false);

        // Rendering happens in the background, and the finished layout is attached to this holder
        // later, in onPostExecute.
        new GenerateDrawableFromCellsTask(holder, mItem.getItemDrawings()).execute();

        holder.mLinearLayout.setOnClickListener(new onDownloadedItemClick(position));

        holder.imgShareToFriends.setOnClickListener(new onShareToFriendsClick(position));

        holder.imgDeleteItem.setOnClickListener(new onDeleteItemClick(position));

        final AdRequest adRequest = new AdRequest.Builder().build();

        // Every bind creates and starts loading a fresh interstitial, which overwrites the
        // previous one in the field.
        interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(adRequest);

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Builds a title-less confirmation dialog in the pixel font. Only the Delete button changes
     * data; Cancel just closes the dialog.
     */
    private void deleteItem(ArrayList<Pack.Item> array, final int position){
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_clear);

        Button mCancel = (Button) dialog.findViewById(R.id.buttonNegative);
        Button mDelete = (Button) dialog.findViewById(R.id.buttonPositive);
        TextView mTitle = (TextView)dialog.findViewById(R.id.textViewTitle);
        TextView mMessage = (TextView)dialog.findViewById(R.id.textViewMessage);

        Typeface custom_font = Typeface.createFromAsset(mContext.getAssets(), "fonts/PressStart2P-Regular.ttf");
        mCancel.setTypeface(custom_font);
        mDelete.setTypeface(custom_font);
        mTitle.setTypeface(custom_font);
        mMessage.setTypeface(custom_font);

        mDelete.setText(" Delete? ");

        mTitle.setText("Delete Item?");
        mMessage.setText("Do you want to delete this item?");



        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 1. Mice ime iz liste imena, (ime mora biti jedinstveno)
                // 2. Mice cijeli item iz liste svih item-a u pack-u
                // 3. Osvjezi adapter
                // 4. Upisi novi Pack u internu memoriju
                // 5. Upisi novu listu imena u internu memoriju

                String deletedFileName = mItems.get(position).getItemName();

                // List.remove(Object) drops only the first equal string. If the name is not in the
                // list, the list is left unchanged.
                localUserDownloadedNames.remove(deletedFileName);

                // Removing by index shifts every later item down by one. For example, deleting
                // position 1 of [A, B, C] leaves [A, C], with C now at position 1.
                mItems.remove(position);

                // Rebinds all cards, so the listeners capture the shifted positions.
                notifyDataSetChanged();

                // The pack is written before the names list, and both writes finish before the
                // listener is notified.
                FilesHelper.writePackToInternal(mContext, downloadedPack, FilesHelper.PACK_TYPE.DOWNLOADS, false);
                FilesHelper.writeUserDownloadsNames(mContext, localUserDownloadedNames);

                if (mOnDrawingDeleteListener != null){
                    mOnDrawingDeleteListener.onDeleteDrawing();
                }

                dialog.dismiss();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Set before show() so the dialog opens with the slide animation.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationSlide;
        dialog.show();
    }

    // --- Vraca iz proslijedjenog item-a onaj koji je potreban
    private Pack.Drawing getDrawingByType(ArrayList<Pack.Drawing> drawingItemArray, Pack.DRAWING_TYPE TYPE){
        // Linear scan that returns the first drawing whose type matches, or null when none does.
        for (Pack.Drawing dr : drawingItemArray)  {
            if (dr.getDrawingType() == TYPE){
                return dr;
            }
        }
        return null;
    }

    /**
     * Shows an ad about half the time, and only when the saved ads-free flag is false. nextInt(2)
     * gives 0 or 1, so n is 1 or 2, and only n == 1 continues. Nothing is shown if the current
     * interstitial has not finished loading.
     */
    public void displayInterstitialAds(){
        boolean isAdsFree = GamePreferences.restoreIsAdsFree(mContext);

        if (!isAdsFree){
            Random rand = new Random();

            int  n = rand.nextInt(2) + 1;

            if (n == 1){
                if (interstitialAd.isLoaded()){
                    interstitialAd.show();
                }
            }
        }
    }

    public void setOnDrawingDeleteListener(OnDrawingDeleteListener listener){
        mOnDrawingDeleteListener = listener;
    }

    private class onDeleteItemClick implements View.OnClickListener{

        int position;

        public onDeleteItemClick(int pos){
            position = pos;
        }

        @Override
        public void onClick(View v) {


            deleteItem(mItems, position);

        }
    }

    /**
     * Opens GameActivity on the tapped item of the downloads pack. It passes the pack type, the
     * item index, the whole pack and easy mode off as extras.
     */
    private class onDownloadedItemClick implements View.OnClickListener{

        int position;

        public onDownloadedItemClick(int pos){
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // The cast requires the adapter's Context to be an Activity; the list screen is
            // finished once the game has started.
            Activity mainActivity = (Activity) mContext;

            Intent intent = new Intent(mContext, GameActivity.class);

            intent.putExtra("pack_type", FilesHelper.PACK_TYPE.DOWNLOADS);

            intent.putExtra("selected_item", position);

            intent.putExtra("pack_info", downloadedPack);

            intent.putExtra("easy_mode", false);

            mContext.startActivity(intent);

            // Finishing removes the list screen from the back stack, so returning from the game
            // does not land on it.
            mainActivity.finish();

            displayInterstitialAds();

        }
    }

    /**
     * Shares the tapped item's FULL drawing. If the item has no FULL drawing, the extra is null.
     */
    private class onShareToFriendsClick implements View.OnClickListener{

        int position;

        public onShareToFriendsClick(int pos){
            position = pos;
        }

        @Override
        public void onClick(View v) {

            Pack.Drawing fullDrawingToShare = getDrawingByType(mItems.get(position).getItemDrawings(), Pack.DRAWING_TYPE.FULL);

            Intent shareToFb = new Intent(mContext, ShareToFacebookActivity.class);
            shareToFb.putExtra("drawing_to_share", fullDrawingToShare);
            mContext.startActivity(shareToFb);
        }
    }


    /**
     * Builds the pixel view for one card. onPreExecute makes a placeholder PixelTableLayout on the
     * main thread. doInBackground replaces it with a layout generated from the item's FULL
     * drawing, and onPostExecute adds that layout to the card.
     */
    class GenerateDrawableFromCellsTask extends AsyncTask<Void,Void,Void> {

        ArrayList<Pack.Drawing> itemDrawings;

        PixelTableLayout pixelTableLayout;

        MyViewHolder myViewHolder;


        public GenerateDrawableFromCellsTask(MyViewHolder viewHolder, ArrayList<Pack.Drawing> drawings){
            this.itemDrawings = drawings;

            this.myViewHolder = viewHolder;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pixelTableLayout = new PixelTableLayout(mContext);

        }

        @Override
        protected Void doInBackground(Void... arg0) {


            Pack.Drawing fullDrawing = getDrawingByType(itemDrawings, Pack.DRAWING_TYPE.FULL);

            pixelTableLayout = GameActivity.generateLayoutFromDrawing(mContext, fullDrawing, false);


            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            // Runs on the main thread, where adding a child view is allowed.
            myViewHolder.layItemImage.addView(pixelTableLayout);

        }
    }


    /**
     * Holds one card's views. Its constructor also reloads the adapter-wide
     * localUserDownloadedNames, so creating each new holder refreshes that list from storage.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mLinearLayout;
        public TextView cost;
        public PixelRelativeLayout layItemImage;
        public LinearLayout layDeleteItem;
        public ImageView imgShareToFriends;
        public ImageView imgDeleteItem;

        public MyViewHolder(View view) {
            super(view);

            Typeface custom_font = Typeface.createFromAsset(mContext.getAssets(), "fonts/PressStart2P-Regular.ttf");

            mLinearLayout = (LinearLayout) view.findViewById(R.id.cardItemFreeDrawing);
            layDeleteItem = (LinearLayout) view.findViewById(R.id.layDeleteItem);
            layItemImage = (PixelRelativeLayout) view.findViewById(R.id.layItemImage);
            imgShareToFriends = (ImageView) view.findViewById(R.id.imgShareToFriends);
            imgDeleteItem = (ImageView) view.findViewById(R.id.imgDeleteItem);

            // Both branches assign the list, so deleteItem always has a list to remove a name
            // from.
            if (FilesHelper.isInternalFileExist(mContext, "user_downloaded_names.json")){
                localUserDownloadedNames = FilesHelper.readUserDownloadsNames(mContext);
            } else {
                localUserDownloadedNames = new ArrayList<>();
            }

        }
    }



}
