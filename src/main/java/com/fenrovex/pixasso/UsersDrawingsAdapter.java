/*
 * Fills a RecyclerView with drawings published by users. Each row loads an image from a URL built
 * from the drawing name and shows a like counter and a download-or-play button. Initial button
 * states come from two shared local lists, liked drawing ids and downloaded drawing names, which
 * each ViewHolder reloads from internal files. A like tap flips the button at once and posts
 * like_id or unlike_id; the state rolls back if the call fails or the server answers false. A
 * download tap posts download_name, builds a Pack item from the returned cells, saves it and
 * switches the button to play, while a play tap opens GameActivity on that item.
 */
package com.fenrovex.pixasso;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenrovex.pixasso.pixelClass.CustomToast;
import com.fenrovex.pixasso.pixelClass.DownloadImageView;
import com.fenrovex.pixasso.pixelClass.FilesHelper;
import com.fenrovex.pixasso.pixelClass.LikeTextView;
import com.fenrovex.pixasso.pixelClass.Pack;
import com.fenrovex.pixasso.pixelClass.WebDrawings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UsersDrawingsAdapter extends RecyclerView.Adapter<UsersDrawingsAdapter.ViewHolder> {

    /**
     * Notified on the UI thread after a drawing is saved; it may stay null, in which case the
     * notification is skipped.
     */
    OnDrawingDownloadedListener mOnDrawingDownloadedListener;
    private WebDrawings drawingsFromWeb;
    private Activity activity;
    /**
     * Downloads pack handed to the game; the first download replaces it with a fresh Pack when the
     * count is zero, and later downloads insert new items at its front.
     */
    private Pack allDownloadedDrawings;

    private Typeface custom_font;
    /**
     * Ids of liked drawings, shared by all rows; every ViewHolder construction reassigns it from
     * liked_drawings_id.json, and confirmed likes or unlikes change it and write it back.
     */
    private ArrayList<Integer> localUserLikesId;
    /**
     * Names of downloaded drawings, read when a ViewHolder is created and appended after each
     * successful download; a name found here makes its row show the play state.
     */
    private ArrayList<String> localUserDownloadedNames;

    /**
     * Number of items in the downloads pack, used for the 15-download limit and to choose between
     * building a new pack and inserting into the existing one.
     */
    private int numDownloadedDrawings;

    /**
     * Created on the first download and reused for later ones.
     */
    ProgressDialog downloadingProgressDialog;

    /**
     * One client shared by like and download requests; enqueue runs each request asynchronously.
     */
    OkHttpClient client = new OkHttpClient();

    public UsersDrawingsAdapter(Activity context, WebDrawings usersDrawingsFromWeb, Pack allDownloadedDrawings) {
        this.activity = context;
        this.drawingsFromWeb = usersDrawingsFromWeb;
        this.allDownloadedDrawings = allDownloadedDrawings;

        // A null pack means nothing is downloaded yet, so the count starts at zero and the first
        // download builds a new pack.
        if (allDownloadedDrawings != null) {
            numDownloadedDrawings = allDownloadedDrawings.getItems().size();
        } else {
            numDownloadedDrawings = 0;
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_users_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final WebDrawings.Drawing currentDrawing = drawingsFromWeb.getDrawings().get(position);

        // For example, a drawing named cat loads USERS_DRAWINGS_IMAGES_URL followed by cat.png.
        String drawingURL = Constants.USERS_DRAWINGS_IMAGES_URL
                + currentDrawing.getDrawing_name() + ".png";

        // The placeholder shows while loading and the error drawable if loading fails; SOURCE
        // caches the original downloaded data on disk rather than resized copies.
        Glide.with(activity)
                .load(drawingURL)
                .placeholder(R.drawable.gallery_placeholder)
                .error(R.drawable.gallery_error)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.imgWebImage);


        //Initial text view state
        int drawingId = Integer.parseInt(currentDrawing.getDrawing_id());
        // Rows are recycled, so both states are set explicitly on every bind; parseInt throws
        // NumberFormatException for a non-numeric id.
        if (isDrawingIdExistInLiked(drawingId)) {
            holder.txtLikes.setState(LikeTextView.STATE.LIKED);
        } else {
            holder.txtLikes.setState(LikeTextView.STATE.NORMAL);
        }

        boolean isDrawingDownloaded = isDrawingNameExistInDownloaded(currentDrawing.getDrawing_name());

        if (isDrawingDownloaded) {
            holder.imgDownloadDrawing.setState(DownloadImageView.STATE.PLAY);
        } else {
            holder.imgDownloadDrawing.setState(DownloadImageView.STATE.DOWNLOAD);
        }

        // The count comes from the drawing object, which runPostLike adjusts after a confirmed
        // like or unlike, so a rebind shows the updated number.
        holder.txtLikes.setText(Integer.toString(currentDrawing.getNum_likes()));
        //Like text view on click listener
        holder.txtLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is switched before the request is sent; runPostLike restores the
                // previous state if the request fails or the server answers false.
                if (holder.txtLikes.getState() == LikeTextView.STATE.NORMAL) {
                    holder.txtLikes.setState(LikeTextView.STATE.LIKED);
                    try {
                        runPostLike(true, currentDrawing, holder.txtLikes);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    holder.txtLikes.setState(LikeTextView.STATE.NORMAL);
                    try {
                        runPostLike(false, currentDrawing, holder.txtLikes);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        holder.imgDownloadDrawing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PLAY is set only for names in the downloaded list, either from the stored file
                // or after runPostDownload succeeds.
                if (holder.imgDownloadDrawing.getState() == DownloadImageView.STATE.PLAY) {
                    //Start game on downloaded
                    int pos = getDrawingPosInDownloaded(currentDrawing.getDrawing_name());

                    // -1 means no item in the downloads pack has this name, and the tap then does
                    // nothing.
                    if (pos != -1) {
                        Intent i = new Intent(activity, GameActivity.class);
                        i.putExtra("pack_type", FilesHelper.PACK_TYPE.DOWNLOADS);
                        i.putExtra("selected_item", pos);
                        // The whole pack goes along with the index so GameActivity can open the
                        // selected item; pack_type marks it as the downloads pack.
                        i.putExtra("pack_info", allDownloadedDrawings);
                        i.putExtra("easy_mode", false);
                        activity.startActivity(i);
                        // The gallery activity is finished once the game has been started.
                        activity.finish();
                    }

                } else {
                    //Check in local so that user does not exceeds 15 downloads limit
                    if (numDownloadedDrawings >= 15) {
                        // The limit uses the in-memory count: with 15 items a toast is shown and
                        // no request is sent; with 14 the download proceeds and the count becomes
                        // 15.
                        new CustomToast(activity, "You need to delete some drawing from downloaded").show();
                    } else {
                        //Execute download from server
                        try {
                            // Exceptions thrown while building the request are only logged;
                            // network errors arrive later through the callback.
                            runPostDownload(currentDrawing.getDrawing_name(), holder.imgDownloadDrawing);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // One row per drawing in the web list.
        return drawingsFromWeb.getDrawings().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgWebImage;
        private DownloadImageView imgDownloadDrawing;

        public LikeTextView txtLikes;

        public ViewHolder(View v) {
            super(v);

            // Every new holder refreshes the shared liked and downloaded lists from internal
            // files, and a missing file yields an empty list.
            if (FilesHelper.isInternalFileExist(activity, "liked_drawings_id.json")) {
                localUserLikesId = FilesHelper.readUserLikedDrawingsId(activity);
            } else {
                localUserLikesId = new ArrayList<>();
            }

            if (FilesHelper.isInternalFileExist(activity, "user_downloaded_names.json")) {
                localUserDownloadedNames = FilesHelper.readUserDownloadsNames(activity);
            } else {
                localUserDownloadedNames = new ArrayList<>();
            }

            // The font is loaded from assets for each holder and applied only to the like counter.
            custom_font = Typeface.createFromAsset(activity.getAssets(), "fonts/PressStart2P-Regular.ttf");

            imgWebImage = (ImageView) v.findViewById(R.id.imgWebImage);
            imgDownloadDrawing = (DownloadImageView) v.findViewById(R.id.imgDownloadDrawing);
            txtLikes = (LikeTextView) v.findViewById(R.id.txtLikes);
            txtLikes.setTypeface(custom_font);
        }
    }

    /**
     * Linear scan that keeps the last matching index, so with duplicate names the later item wins;
     * -1 when none match. Example: items dog, cat, cat and the name cat give 2.
     */
    private int getDrawingPosInDownloaded(String currDrawingName) {
        int i = 0;
        int pos = -1;
        for (Pack.Item it : allDownloadedDrawings.getItems()) {
            if (it.getItemName().equals(currDrawingName)) {
                pos = i;
            }
            i++;
        }
        return pos;
    }

    /**
     * A null list counts as not liked; each stored Integer is unboxed and compared by value.
     */
    private boolean isDrawingIdExistInLiked(int currDrawingId) {
        if (localUserLikesId != null) {
            for (Integer drawingId : localUserLikesId) {
                if (drawingId == currDrawingId) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Exact, case-sensitive name match; a null list counts as not downloaded.
     */
    private boolean isDrawingNameExistInDownloaded(String currDrawingName) {
        if (localUserDownloadedNames != null) {
            for (String drawingName : localUserDownloadedNames) {
                if (drawingName.equals(currDrawingName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Sends like_id or unlike_id with the drawing id. OkHttp callbacks run off the main thread, so
     * every view change is posted with runOnUiThread. On a network failure or an error status the
     * button returns to the state it had before the tap.
     */
    public void runPostLike(final boolean like, final WebDrawings.Drawing drawing, final LikeTextView likeTextView) throws Exception {

        // The parameter name alone tells the server whether to like or unlike; its value is the
        // drawing id in both cases.
        String postParamName;
        if (like) {
            postParamName = "like_id";
        } else {
            postParamName = "unlike_id";
        }


        RequestBody formBody = new FormBody.Builder()
                .add(postParamName, drawing.getDrawing_id())
                .build();

        Request request = new Request.Builder()
                .url(Constants.USERS_DRAWING_SERVICE_URL)
                .post(formBody)
                .build();


        // enqueue returns at once; the callback runs on an OkHttp background thread, not the UI
        // thread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A failure restores the state from before the tap: a failed like goes back to
                // NORMAL, a failed unlike back to LIKED.
                if (like) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            likeTextView.setState(LikeTextView.STATE.NORMAL);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            likeTextView.setState(LikeTextView.STATE.LIKED);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error status sets the button back as a lost connection does.
                if (!response.isSuccessful()) {
                    response.close();
                    // The body is released first, then error statuses go through the same rollback
                    // as network failures.
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                Gson gson = new Gson();
                // The body is read as JSON with a boolean field named result.
                ServerResponse result = gson.fromJson(response.body().string(), ServerResponse.class);
                if (like) {
                    if (result.getResult()) {
                        // The id is stored as an Integer, and the list is written back to
                        // liked_drawings_id.json right away.
                        localUserLikesId.add(Integer.valueOf(drawing.getDrawing_id()));
                        FilesHelper.writeUserLikedDrawingsId(activity, localUserLikesId);
                        // The count is bumped locally instead of refetched, so 7 likes become 8 on
                        // screen.
                        drawing.setNum_likes(drawing.getNum_likes() + 1);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                likeTextView.setText(Integer.toString(drawing.getNum_likes()));
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                likeTextView.setState(LikeTextView.STATE.NORMAL);
                            }
                        });
                    }
                } else {
                    if (result.getResult()) {
                        // Integer.valueOf makes this call remove(Object), deleting the id by value
                        // rather than by index; removing id 3 from 12, 3 leaves 12.
                        localUserLikesId.remove(Integer.valueOf(drawing.getDrawing_id()));
                        FilesHelper.writeUserLikedDrawingsId(activity, localUserLikesId);
                        drawing.setNum_likes(drawing.getNum_likes() - 1);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Counts at or below zero show as 0: going from 1 shows 0, and
                                // from 0 the stored count becomes -1 while the text still reads 0.
                                if (drawing.getNum_likes() > 0) {
                                    likeTextView.setText(Integer.toString(drawing.getNum_likes()));
                                } else {
                                    likeTextView.setText(Integer.toString(0));
                                }

                            }
                        });
                    } else {
                        //Unlike was rejected, restore the liked state
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                likeTextView.setState(LikeTextView.STATE.LIKED);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Shows a blocking progress dialog, posts download_name, turns the returned cells into a new
     * downloads item saved to internal storage, then switches the button to PLAY and tells the
     * listener.
     */
    public void runPostDownload(final String currDrawingName, final DownloadImageView downloadImageView) throws Exception {

        // The dialog is not cancelable, so the user waits until a callback dismisses it.
        if (downloadingProgressDialog == null) {
            downloadingProgressDialog = new ProgressDialog(activity);
            downloadingProgressDialog.setMessage("Downloading ..."); // Setting Message
            downloadingProgressDialog.setIndeterminate(false);
            downloadingProgressDialog.setCancelable(false);
        }

        //Show the default progress bar
        downloadingProgressDialog.show();


        RequestBody formBody = new FormBody.Builder()
                .add("download_name", currDrawingName)
                .build();

        Request request = new Request.Builder()
                .url(Constants.USERS_DRAWING_SERVICE_URL)
                .post(formBody)
                .build();


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadingProgressDialog != null && downloadingProgressDialog.isShowing()) {
                            downloadingProgressDialog.dismiss();
                        }

                        // Shown when the request fails or the server answers with an error status.
                        new CustomToast(activity, "Error downloading drawable. Please tray again later!").show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Dismissed before the status check; the onFailure path checks isShowing again, so
                // an error status does not dismiss it twice.
                if (downloadingProgressDialog != null && downloadingProgressDialog.isShowing()) {
                    downloadingProgressDialog.dismiss();
                }

                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }

                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<Pack.Cell>>() {
                }.getType();
                // The whole body is parsed as a JSON array of Pack.Cell objects.
                ArrayList<Pack.Cell> currDrawingCells = gson.fromJson(response.body().string(), type);

                // The FULL drawing holds the downloaded cells, and the CURRENT drawing is created
                // with no cells set.
                Pack.Drawing actualDrawings = new Pack.Drawing();
                actualDrawings.setDrawingType(Pack.DRAWING_TYPE.FULL);
                actualDrawings.setCells(currDrawingCells);

                Pack.Drawing currDownloadedDrawing = new Pack.Drawing();
                currDownloadedDrawing.setDrawingType(Pack.DRAWING_TYPE.CURRENT);

                // Zero means no pack exists yet, so a new Pack named Downloaded is built holding
                // only this item.
                if (numDownloadedDrawings == 0) {
                    allDownloadedDrawings = new Pack();
                    //Add new item
                    Pack.Item itemDownloaded = new Pack.Item();

                    itemDownloaded.setCost(0);
                    itemDownloaded.setFinished(false);
                    itemDownloaded.setOpen(true);
                    itemDownloaded.setPicture("");
                    itemDownloaded.setUsedHelp(false);
                    itemDownloaded.setHelpStatus(0);
                    itemDownloaded.setItemName(currDrawingName);

                    ArrayList<Pack.Drawing> itemDrawings = new ArrayList<>();

                    // The item lists CURRENT first and FULL second, in both branches.
                    itemDrawings.add(currDownloadedDrawing);
                    itemDrawings.add(actualDrawings);
                    itemDownloaded.setItemDrawings(itemDrawings);

                    ArrayList<Pack.Item> allItems = new ArrayList<>();
                    allItems.add(itemDownloaded);

                    allDownloadedDrawings.setItems(allItems);
                    allDownloadedDrawings.setPackName("Downloaded");

                } else {
                    //add new item to current items
                    Pack.Item itemDownloaded = new Pack.Item();

                    itemDownloaded.setCost(0);
                    itemDownloaded.setFinished(false);
                    itemDownloaded.setOpen(true);
                    itemDownloaded.setPicture("");
                    itemDownloaded.setUsedHelp(false);
                    itemDownloaded.setHelpStatus(0);
                    itemDownloaded.setItemName(currDrawingName);

                    ArrayList<Pack.Drawing> itemDrawings = new ArrayList<>();
                    itemDrawings.add(currDownloadedDrawing);
                    itemDrawings.add(actualDrawings);
                    itemDownloaded.setItemDrawings(itemDrawings);

                    // Index 0 puts the newest download first; with a, b in the pack, downloading c
                    // gives c, a, b.
                    allDownloadedDrawings.getItems().add(0, itemDownloaded);
                }

                //write changes to internal
                FilesHelper.writePackToInternal(activity, allDownloadedDrawings, FilesHelper.PACK_TYPE.DOWNLOADS, false);

                //update local info of downloads
                numDownloadedDrawings++;

                //keep track of downloaded drawings so the download button shows play for them
                localUserDownloadedNames.add(currDrawingName);
                // The pack is saved before the count and names list change, so later binds show
                // PLAY for this name and the 15 limit includes it.
                FilesHelper.writeUserDownloadsNames(activity, localUserDownloadedNames);

                // View updates and the listener call are posted to the UI thread because
                // onResponse runs on OkHttp's thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnDrawingDownloadedListener != null) {
                            mOnDrawingDownloadedListener.onDownloadedDrawing();
                        }
                        downloadImageView.setState(DownloadImageView.STATE.PLAY);
                        new CustomToast(activity, "Drawing successfully downloaded").show();
                    }
                });
            }
        });
    }

    /**
     * Gson target for the like response; only the result field is read.
     */
    private class ServerResponse {
        Boolean result;

        public Boolean getResult() {
            return result;
        }

        public void setResult(Boolean result) {
            this.result = result;
        }

    }


    /**
     * Only one listener is held; a later call replaces the earlier one, and null turns
     * notifications off.
     */
    public void setOnDrawingDownloadedListener(OnDrawingDownloadedListener onDrawingDownloadedListener) {
        mOnDrawingDownloadedListener = onDrawingDownloadedListener;
    }

    /**
     * Called once per successful download, after the pack and the names file have been written.
     */
    public interface OnDrawingDownloadedListener {
        void onDownloadedDrawing();
    }

}
