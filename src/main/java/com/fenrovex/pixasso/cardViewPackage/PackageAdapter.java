/*
 * Feeds a RecyclerView with a mixed list where position 1 holds a native ad view and every other
 * position holds a Pack card. Tapping any part of a pack card maps that card's position to a pack
 * type. An AsyncTask then shows a progress dialog and reads the pack in the background into the
 * shared selectedPackItems field. On completion it starts the items screen with that pack,
 * finishes the current activity and may show an interstitial. The context given to the constructor
 * must be an Activity, because the task casts it when it finishes.
 */
package com.fenrovex.pixasso.cardViewPackage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovex.pixasso.GamePreferences;
import com.fenrovex.pixasso.R;
import com.fenrovex.pixasso.cardViewItems.ItemsCardViewActivity;
import com.fenrovex.pixasso.pixelClass.FilesHelper;
import com.fenrovex.pixasso.pixelClass.Pack;
import com.fenrovex.pixasso.pixelClass.Player;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.robinhood.ticker.TickerView;

import java.util.ArrayList;
import java.util.Random;

public class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Passed both to the pack file lookup and to the items screen as the "easy_mode" extra.
     */
    private boolean easyMode;
    private Player mPlayer;
    /**
     * Holds a NativeExpressAdView at position 1 and Pack objects everywhere else; onBindViewHolder
     * casts each entry by the type getItemViewType reports, so the list must follow that layout.
     */
    private ArrayList<Object> mPackageList;
    /**
     * Built once, on the first pack load, and kept afterwards; onPreExecute only creates and shows
     * it while it is still null.
     */
    ProgressDialog writingDataProgressDialog;

    TextView mTitle;
    TickerView mTextView;
    TextView mMessage;
    Button mCancel;
    Button mBuy;
    /**
     * Written by LoadSelectedPackItems on its background thread and read in onPostExecute to hand
     * to the next screen.
     */
    Pack selectedPackItems;

    private static final int PACKAGE_VIEW_TYPE = 0;
    private static final int AD_VIEW_TYPE = 1;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;

    public PackageAdapter(Context context, ArrayList<Object> packageList, Player player, TickerView textView,
                          boolean easyMode) {
        this.mContext = context;
        this.mPackageList = packageList;
        this.mPlayer = player;
        this.easyMode = easyMode;
        this.mTextView = textView;

        // Starts loading one interstitial as soon as the adapter is built, so it may be ready by
        // the time a pack is opened.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the interstitial about half the time: nextInt(2) + 1 yields 1 or 2, and only 1 passes.
     * Nothing is shown if the player has ad-free mode or the ad has not finished loading.
     */
    public void displayInterstitialAds() {
        boolean isAdsFree = GamePreferences.restoreIsAdsFree(mContext);
        if (!isAdsFree) {
            if (new Random().nextInt(2) + 1 == 1) {
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any view type other than AD_VIEW_TYPE gets a pack card.
        switch (viewType) {
            case AD_VIEW_TYPE:
                View nativeExpressLayoutView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.pack_native_ad_item, parent, false);
                holder = new NativeExpressAdViewHolder(nativeExpressLayoutView);
                break;

            default:
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pack_item,parent,false);

                holder = new PackageViewHolder(itemView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        switch (viewType) {
            case AD_VIEW_TYPE:
                NativeExpressAdViewHolder nativeExpressAdViewHolder = (NativeExpressAdViewHolder) holder;
                NativeExpressAdView adView = (NativeExpressAdView) mPackageList.get(position);
                ViewGroup adCardView = (ViewGroup) nativeExpressAdViewHolder.itemView;
                // The NativeExpressAdViewHolder recycled by the RecyclerView may be a different
                // instance than the one used previously for this position. Clear the
                // NativeExpressAdViewHolder of any subviews in case it has a different
                // AdView associated with it, and make sure the AdView for this position doesn't
                // already have a parent of a different recycled NativeExpressAdViewHolder.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                // Add the Native Express ad to the native express ad view.
                adCardView.addView(adView);
                break;

            case PACKAGE_VIEW_TYPE:
                PackageViewHolder packageViewHolder = (PackageViewHolder) holder;
                Pack aPackage = (Pack) mPackageList.get(position);

                packageViewHolder.title.setText(aPackage.getName());
                packageViewHolder.count.setText(aPackage.getNumOfItems() + " Items");

                // Resolves the thumbnail by its drawable name at runtime; getIdentifier returns 0
                // for a name it does not find.
                int image = mContext.getResources().getIdentifier(aPackage.getThumnail(), "drawable", mContext.getPackageName());
                packageViewHolder.mImgPackage.setImageResource(image);
                packageViewHolder.mImgPlay.setImageResource(R.drawable.selector_open_theme);

                // The image, the text block and the play icon all open the same pack. Each
                // listener keeps the bound position, which onPackClickListener maps to a pack
                // type.
                packageViewHolder.mImgPackage.setOnClickListener(new onPackClickListener(position));
                packageViewHolder.mLinearLayout.setOnClickListener(new onPackClickListener(position));
                packageViewHolder.mImgPlay.setOnClickListener(new onPackClickListener(position));
                break;
        }

    }

    /**
     * Pack loading runs off the UI thread; see LoadSelectedPackItems.
     */
    private void onPackClick(FilesHelper.PACK_TYPE pack_type) {
        new LoadSelectedPackItems(pack_type).execute();
    }

    @Override
    public int getItemCount() {
        return mPackageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 1 is an ad, so in an 8-entry list positions 0 and 2 to 7 are packs.
        return (position == 1) ? AD_VIEW_TYPE : PACKAGE_VIEW_TYPE;
    }

    /**
     * Runs in three steps: shows the progress dialog on the UI thread, reads the pack in the
     * background into selectedPackItems, then opens the items screen back on the UI thread.
     */
    class LoadSelectedPackItems extends AsyncTask<Void, Void, Void> {
        FilesHelper.PACK_TYPE packType;

        public LoadSelectedPackItems(FilesHelper.PACK_TYPE pack_type) {
            packType = pack_type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (writingDataProgressDialog == null) {
                writingDataProgressDialog = new ProgressDialog(mContext);
                writingDataProgressDialog.setMessage("Loading items ...");
                writingDataProgressDialog.setIndeterminate(false);
                writingDataProgressDialog.setCancelable(false);
                writingDataProgressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // A pack file in internal storage, named by pack type and mode, takes priority over
            // the copy bundled in assets.
            boolean internalPackPathIsPresent = FilesHelper.isInternalFileExist(mContext,
                    FilesHelper.getPackNameByType(packType, easyMode));
            if (internalPackPathIsPresent) {
                selectedPackItems = FilesHelper.readPackFromInternal(mContext, packType, easyMode);
            } else {
                selectedPackItems = FilesHelper.readPackFromAsset(mContext, packType, false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // mContext must be an Activity or this cast throws. If the activity is already
            // closing, no screen is launched and the dialog is left untouched.
            Activity activity = (Activity) mContext;
            if (activity.isFinishing()) {
                return;
            }

            if ((writingDataProgressDialog != null) && writingDataProgressDialog.isShowing()) {
                writingDataProgressDialog.dismiss();
            }

            // The items screen receives the mode, the pack type and the loaded pack as extras.
            Intent intent = new Intent(mContext, ItemsCardViewActivity.class);
            intent.putExtra("easy_mode", easyMode);
            intent.putExtra("pack_type", packType);
            intent.putExtra("pack_info", selectedPackItems);
            mContext.startActivity(intent);
            // Finishing removes the pack list from the back stack; the interstitial is tried after
            // the new screen is launched.
            activity.finish();
            displayInterstitialAds();
        }
    }

    public class PackageViewHolder extends RecyclerView.ViewHolder {
        public TextView title, count;
        public ImageView mImgPackage, mImgPlay;
        public LinearLayout mLinearLayout;

        public PackageViewHolder(View view) {
            super(view);

            // Each new holder loads the typeface from assets again.
            Typeface custom_font = Typeface.createFromAsset(mContext.getAssets(), "fonts/PressStart2P-Regular.ttf");

            mLinearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutText);
            title = (TextView) view.findViewById(R.id.title);
            title.setTypeface(custom_font);
            count = (TextView) view.findViewById(R.id.count);
            count.setTypeface(custom_font);
            mImgPackage = (ImageView) view.findViewById(R.id.imgItemPack);
            mImgPlay = (ImageView) view.findViewById(R.id.imgPlay);
        }
    }

    /**
     * Maps an adapter position to a pack type: 0 is MIX, and 2 to 7 are CHRISTMAS, VEHICLES,
     * ANIMALS, SPACE, SWEETS and TOYS. Position 1 is the ad slot, and any position outside these
     * cases matches nothing, so a click there does nothing.
     */
    private class onPackClickListener implements View.OnClickListener{

        int position;

        public onPackClickListener(int position){
            this.position=position;
        }

        @Override
        public void onClick(View v) {
            switch (position){
                case 0:
                    onPackClick(FilesHelper.PACK_TYPE.MIX);
                    break;

                case 2:
                    onPackClick(FilesHelper.PACK_TYPE.CHRISTMAS);
                    break;
                case 3:
                    onPackClick(FilesHelper.PACK_TYPE.VEHICLES);
                    break;

                case 4:
                    onPackClick(FilesHelper.PACK_TYPE.ANIMALS);
                    break;

                case 5:
                    onPackClick(FilesHelper.PACK_TYPE.SPACE);
                    break;

                case 6:
                    onPackClick(FilesHelper.PACK_TYPE.SWEETS);
                    break;

                case 7:
                    onPackClick(FilesHelper.PACK_TYPE.TOYS);
                    break;
            }
        }
    }

    /**
     * Has no views of its own; onBindViewHolder puts the ad view for the position into its
     * itemView.
     */
    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {
        public NativeExpressAdViewHolder(View view) {
            super(view);
        }
    }
}
