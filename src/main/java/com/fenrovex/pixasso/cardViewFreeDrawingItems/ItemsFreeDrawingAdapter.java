/*
 * Shows the free-draw pack as cards, where the last item acts as a placeholder card. That card has
 * the add_freedraw_placeholder image as its background and its action icons hidden. Every other
 * card renders its CURRENT drawing in the background and offers upload, share and delete icons.
 * All cards get tap, long-press and icon listeners that hold the bound position. A tap opens
 * GameActivity for that item and finishes the host activity. A long press deletes the item unless
 * it is the last one. Deletion goes through a confirmation dialog that removes the item from the
 * pack and writes the pack to internal storage.
 */
package com.fenrovex.pixasso.cardViewFreeDrawingItems;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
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
import com.fenrovex.pixasso.customDialogs.DialogUploadDrawing;
import com.fenrovex.pixasso.customDialogs.ViewDialogInfo;
import com.fenrovex.pixasso.pixelClass.FilesHelper;
import com.fenrovex.pixasso.pixelClass.Pack;
import com.fenrovex.pixasso.pixelClass.PixelRelativeLayout;
import com.fenrovex.pixasso.pixelClass.PixelTableLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.robinhood.ticker.TickerView;

import java.util.ArrayList;
import java.util.Random;

public class ItemsFreeDrawingAdapter extends RecyclerView.Adapter<ItemsFreeDrawingAdapter.MyViewHolder> {

    private Pack freeDrawPixelPack = null;
    private ArrayList<Pack.Item> mItems;
    private Context mContext;
    TickerView txtPlayerMoney;

    /**
     * Resource id of the add_freedraw_placeholder drawable, looked up in each MyViewHolder
     * constructor and used as the last card's background. getIdentifier returns 0 when no such
     * resource exists.
     */
    int slika;

    private InterstitialAd interstitialAd;

    private AdRequest adRequest;

    ContextMenu.ContextMenuInfo info;

    public ItemsFreeDrawingAdapter(Context context, Pack pack, TickerView playerMoney) {
        mItems = pack.getItems();
        mContext = context;
        freeDrawPixelPack = pack;
        txtPlayerMoney = playerMoney;
    }

    @Override
    public ItemsFreeDrawingAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_item_free_drawing, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {


        Pack.Item mItem = mItems.get(position);

        // The task only adds views to layItemImage. If a holder were reused for another position,
        // it would stack a second drawing on the first.
        holder.setIsRecyclable(false);

        // The last position is the placeholder card: it gets the slika background and invisible
        // icons instead of a rendered drawing. For example, with 4 items, position 3 is the
        // placeholder and positions 0 to 2 are rendered.
        if (position == mItems.size() - 1) {
            holder.layItemImage.setBackgroundResource(slika);
            holder.imgSendToServer.setVisibility(View.INVISIBLE);
            holder.imgShareToFriends.setVisibility(View.INVISIBLE);
            holder.imgDeleteItem.setVisibility(View.INVISIBLE);
        } else {
            new GenerateDrawableFromCellsTask(holder, mItem.getItemDrawings()).execute();
        }

        // The placeholder card gets the same listeners, so tapping it opens GameActivity on the
        // last item.
        holder.mLinearLayout.setOnClickListener(new onFreeDrawItemClick(position));
        holder.mLinearLayout.setOnLongClickListener(new onFreeDrawItemLongClick(position));
        holder.imgSendToServer.setOnClickListener(new onSendToServerClick(position));
        holder.imgShareToFriends.setOnClickListener(new onShareToFriendsClick(position));
        holder.imgDeleteItem.setOnClickListener(new onDeleteItemClick(position));

        final AdRequest adRequest = new AdRequest.Builder().build();

        // Each bind replaces interstitialAd with a freshly loading ad, and displayInterstitialAds
        // uses the latest one.
        interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(adRequest);
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private Pack.Drawing getDrawingByType(ArrayList<Pack.Drawing> drawingItemArray, Pack.DRAWING_TYPE TYPE){
        for (Pack.Drawing dr : drawingItemArray)  {
            if (dr.getDrawingType() == TYPE){
                return dr;
            }
        }
        return null;
    }

    /**
     * The ad shows only when the ads-free flag is false and a coin flip passes: nextInt(2) + 1 is
     * 1 or 2, and only 1 continues. It also needs the current interstitial to be loaded.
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

    /**
     * Builds a title-less confirmation dialog in the pixel font. Cancel closes it without changing
     * anything.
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

                // When only one item remains, nothing is removed and the dialog simply closes, so
                // the pack is never emptied. For example, a pack holding just the placeholder
                // keeps it.
                if (freeDrawPixelPack.getItems().size() != 1){
                    // Removes through the pack's own item list, which is the object written to
                    // storage below. Later items shift down by one index.
                    freeDrawPixelPack.getItems().remove(position);

                    // Rebinds every card, so the captured positions and the last-card placeholder
                    // follow the shortened list.
                    notifyDataSetChanged();

                    // Saves the pack after the removal, under the FREE_DRAW pack type.
                    FilesHelper.writePackToInternal(mContext, freeDrawPixelPack, FilesHelper.PACK_TYPE.FREE_DRAW, false);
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

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationSlide;
        dialog.show();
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

    private class onFreeDrawItemClick implements View.OnClickListener{

        int position;

        public onFreeDrawItemClick(int pos){
           position = pos;
        }

        @Override
        public void onClick(View v) {
            // The cast requires the adapter's Context to be an Activity; that activity is finished
            // after the game is started.
            Activity mainActivity = (Activity) mContext;


            Intent intent = new Intent(mContext, GameActivity.class);



            // GameActivity receives the pack type, the tapped index, the whole pack and easy mode
            // off.
            intent.putExtra("pack_type", FilesHelper.PACK_TYPE.FREE_DRAW);

            intent.putExtra("selected_item", position);

            intent.putExtra("pack_info", freeDrawPixelPack);

            intent.putExtra("easy_mode", false);

            mContext.startActivity(intent);

            mainActivity.finish();

            displayInterstitialAds();

        }
    }

    private class onFreeDrawItemLongClick implements View.OnLongClickListener{

        int position;

        public onFreeDrawItemLongClick(int pos){
            position = pos;
        }

        @Override
        public boolean onLongClick(View v) {

            // A position one below the size is the last card, the placeholder; for example, size 4
            // and position 3. An info dialog is shown instead of the delete dialog.
            if (mItems.size() == position + 1){
                // Ovaj Item ne mozemo obrisati
                ViewDialogInfo dialogInfo = new ViewDialogInfo();
                dialogInfo.showDialog((Activity)mContext, "INFORMATION", "Can't delete this item");
            } else {
                deleteItem(mItems, position);
            }

            // Returning true consumes the long press, so a click is not also delivered for it.
            return true;
        }
    }
    private class onSendToServerClick implements View.OnClickListener{

        int position;

        public onSendToServerClick(int pos){
            position = pos;
        }

        @Override
        public void onClick(View v) {

            Activity mainactivity = (Activity) mContext;

            // Upload uses the item's CURRENT drawing. If the item has no CURRENT drawing, null is
            // passed to the dialog.
            Pack.Drawing drawingToSend = getDrawingByType(mItems.get(position).getItemDrawings(), Pack.DRAWING_TYPE.CURRENT);

            DialogUploadDrawing dialogUploadDrawing = new DialogUploadDrawing();

            dialogUploadDrawing.showDialog(mainactivity, drawingToSend);

        }
    }

    private class onShareToFriendsClick implements View.OnClickListener{

        int position;

        public onShareToFriendsClick(int pos){
            position = pos;
        }

        @Override
        public void onClick(View v) {

            // Sharing uses the CURRENT drawing, the same one the card renders. If there is none,
            // the extra is null.
            Pack.Drawing drawingToShare = getDrawingByType(mItems.get(position).getItemDrawings(), Pack.DRAWING_TYPE.CURRENT);

            Intent shareToFb = new Intent(mContext, ShareToFacebookActivity.class);
            shareToFb.putExtra("drawing_to_share", drawingToShare);
            mContext.startActivity(shareToFb);
        }
    }

    /**
     * Renders a card's CURRENT drawing. onPreExecute makes a placeholder layout on the main
     * thread, doInBackground replaces it with one generated from the drawing, and onPostExecute
     * attaches it.
     */
    class GenerateDrawableFromCellsTask extends AsyncTask<Void,Void,Void> {

        MyViewHolder myViewHolder;

        ArrayList<Pack.Drawing> itemDrawings;

        PixelTableLayout pixelTableLayout;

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


            Pack.Drawing currentDrawing = getDrawingByType(itemDrawings, Pack.DRAWING_TYPE.CURRENT);

            pixelTableLayout = GameActivity.generateLayoutFromDrawing(mContext, currentDrawing, false);

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            // Runs on the main thread, where adding a child view is allowed.
            myViewHolder.layItemImage.addView(pixelTableLayout);
            // Called after the drawing is added, so layDeleteItem moves to the top of its parent's
            // child order and is drawn over anything added earlier.
            myViewHolder.layDeleteItem.bringToFront();

        }

    }

    /**
     * Holds one card's views and registers itself to build the card's context menu. Its
     * constructor also resolves the placeholder drawable id into the adapter's slika field.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener{
        public LinearLayout mLinearLayout;
        public TextView cost;
        public PixelRelativeLayout layItemImage;
        public LinearLayout layDeleteItem;
        public ImageView imgSendToServer;
        public ImageView imgShareToFriends;
        public ImageView imgDeleteItem;

        public MyViewHolder(View view) {
            super(view);

            view.setOnCreateContextMenuListener(this);

            Typeface custom_font = Typeface.createFromAsset(mContext.getAssets(), "fonts/PressStart2P-Regular.ttf");



            mLinearLayout = (LinearLayout) view.findViewById(R.id.cardItemFreeDrawing);
            layDeleteItem = (LinearLayout) view.findViewById(R.id.layDeleteItem);
            layItemImage = (PixelRelativeLayout) view.findViewById(R.id.layItemImage);
            imgSendToServer = (ImageView) view.findViewById(R.id.imgSendToServer);
            imgShareToFriends = (ImageView) view.findViewById(R.id.imgShareToFriends);
            imgDeleteItem = (ImageView) view.findViewById(R.id.imgDeleteItem);

            // Looked up by name at runtime in the app's own package. The result is stored
            // adapter-wide, so every holder writes the same value.
            slika = mContext.getResources().getIdentifier("add_freedraw_placeholder", "drawable", mContext.getPackageName());
        }


        /**
         * Adds three entries to the card's context menu in group 0. Item ids 1, 2 and 3, with
         * order 1 to 3, are Edit Name, Share Drawing and Delete Drawing.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,  ContextMenu.ContextMenuInfo menuInfo) {
            menu.setHeaderTitle("Select Action");
            menu.add(0,1,1,"Edit Name");
            menu.add(0,2,2,"Share Drawing");
            menu.add(0,3,3,"Delete Drawing");
        }
    }


}
