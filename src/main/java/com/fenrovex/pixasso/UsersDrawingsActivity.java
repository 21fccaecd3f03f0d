/*
 * Shows a sortable, paged grid of drawings fetched from a web service, plus a counter of how many
 * drawings are stored locally out of 15. onCreate restores the saved sort order and reads the
 * local downloads pack. The spinner's selection callback then asks runLoadDrawings for page 0, and
 * the scroll listener asks it for later pages. runLoadDrawings posts page and order with OkHttp.
 * Page 0 replaces drawingsFromWeb and builds a new adapter over it, while later pages append to
 * the list that adapter holds. Network callbacks run off the main thread and pass view changes to
 * runOnUiThread.
 */
package com.fenrovex.pixasso;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovex.pixasso.cardViewDownloads.ItemsDownloadsActivity;
import com.fenrovex.pixasso.pixelClass.CustomToast;
import com.fenrovex.pixasso.pixelClass.EndlessRecyclerViewScrollListener;
import com.fenrovex.pixasso.pixelClass.FilesHelper;
import com.fenrovex.pixasso.pixelClass.Pack;
import com.fenrovex.pixasso.pixelClass.WebDrawings;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UsersDrawingsActivity extends Activity {

    /**
     * Holds the drawing list that the current adapter shows. Spinner changes empty it in place,
     * and appended pages grow it. A page 0 response replaces the whole object on the network
     * thread.
     */
    WebDrawings drawingsFromWeb;
    /**
     * One client is shared by every page request this screen makes.
     */
    OkHttpClient client= new OkHttpClient();


    private TextView txtGalleryCount;
    private TextView txtLoading;
    private TextView txtError;
    private Button btnRetry;
    private LinearLayout layNetworkError;
    /**
     * Stays true until the first onItemSelected call, so that call skips clearing the list and
     * resetting the scroll listener because nothing has loaded yet.
     */
    boolean spinnerFirstTime;

    /**
     * Shown as "n/15" in txtGalleryCount. It starts from the local pack size and goes up by one
     * for each download the adapter reports.
     */
    private int numDownloadedDrawings;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private UsersDrawingsAdapter mAdapter;
    /**
     * Holds the spinner position, 0 for Newest and 1 for Popular, and is sent to the service as
     * the "order" field.
     */
    private int drawingOrder;
    private EndlessRecyclerViewScrollListener scrollListener;

    /**
     * Stays null when no downloads pack file exists, and is handed to the adapter either way.
     */
    private Pack allDownloadedDrawings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_gallery);


        drawingsFromWeb = new WebDrawings();

        Typeface custom_font = Typeface.createFromAsset(getAssets(),"fonts/PressStart2P-Regular.ttf");
        TextView txtMainItem =(TextView) findViewById(R.id.txtMainItem);

        txtGalleryCount = (TextView) findViewById(R.id.txtGalleryCount);

        this.txtLoading= (TextView) findViewById(R.id.txtLoading);
        this.txtError= (TextView) findViewById(R.id.txtError);
        this.btnRetry =(Button)findViewById(R.id.btnRetry);
        this.layNetworkError = (LinearLayout) findViewById(R.id.layNetworkError);



        this.mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        spinnerFirstTime = true;

        // The stored value is used directly as a spinner position, so it must match the order of
        // the entries added to the list below.
        drawingOrder = GamePreferences.restoreUsersDrawingsOrder(this);
        Spinner spiSortDrawings = (Spinner) findViewById(R.id.spiSortDrawings);

        List<String> list = new ArrayList<String>();
        list.add("Newest");
        list.add("Popular");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spiSortDrawings.setAdapter(dataAdapter);

        // Runs before the selection listener is attached.
        spiSortDrawings.setSelection(drawingOrder);



        txtGalleryCount.setTypeface(custom_font);
        txtMainItem.setTypeface(custom_font);
        txtLoading.setTypeface(custom_font);

        txtError.setTypeface(custom_font);
        btnRetry.setTypeface(custom_font);




        mRecyclerView.setHasFixedSize(true);
        // num of grid columns
        int noColumn = 4 ;
        mLayoutManager = new GridLayoutManager(this, noColumn);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Seeds the counter from the saved pack. If the file is absent, the count is zero.
        boolean isInternalFileExist = FilesHelper.isInternalFileExist(this, FilesHelper.getPackNameByType(FilesHelper.PACK_TYPE.DOWNLOADS, false));
        if(isInternalFileExist) {
            this.allDownloadedDrawings =FilesHelper.readPackFromInternal(this, FilesHelper.PACK_TYPE.DOWNLOADS, false);
            this.numDownloadedDrawings =  this.allDownloadedDrawings.getItems().size();
        }else{
            numDownloadedDrawings =0;
        }

        // For example, a pack holding 3 items shows "3/15".
        txtGalleryCount.setText(Integer.toString(this.numDownloadedDrawings ) + "/" +
                Integer.toString(15));



        // The listener supplies the page number. Each request uses whatever drawingOrder holds at
        // the moment it fires.
        this.scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                try {
                    runLoadDrawings(page, drawingOrder);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };
        // Adds the scroll listener to RecyclerView
        this.mRecyclerView.addOnScrollListener(scrollListener);



        spiSortDrawings.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {



                // On any selection after the first, the shared list is emptied in place and the
                // adapter is notified. resetState restarts the listener's page counting so
                // scrolling fetches page 1 onward again for the new order.
                if(!spinnerFirstTime){

                    // clear web list
                    UsersDrawingsActivity.this.drawingsFromWeb.getDrawings().clear();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // clear listener data
                    scrollListener.resetState();

                }else spinnerFirstTime = false;
                UsersDrawingsActivity.this.drawingOrder =  position;


                // network err
                UsersDrawingsActivity.this.layNetworkError.setVisibility(View.GONE);
                UsersDrawingsActivity.this.txtLoading.setVisibility(View.VISIBLE);

                try {
                    // Page 0 always builds a fresh adapter, so this both starts the first load and
                    // reloads after a sort change.
                    UsersDrawingsActivity.this.runLoadDrawings(0, drawingOrder);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Saves the position so the next visit opens with the same sort.
                GamePreferences.saveUsersDrawingsOrder(UsersDrawingsActivity.this,  drawingOrder);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }


        });

        // analytics
        Tracker t = ((PixcassoApplication) getApplication()).getTracker(
                PixcassoApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("Gallery Drawings");

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());


    }


    /**
     * Returns as soon as the request is queued, and the result arrives in the callback. The
     * drawingOrder parameter shadows the field and is captured by the callbacks, so a later page
     * can be checked against the order currently shown.
     */
    public void runLoadDrawings( final int page, final int drawingOrder) throws Exception{
        RequestBody formBody = new FormBody.Builder()
                .add("page", Integer.toString(page))
                .add("order", Integer.toString(drawingOrder))
                .build();

        Request request = new Request.Builder()
                .url(Constants.USERS_DRAWING_SERVICE_URL)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                runOnUiThread(new Runnable() { // run on main thread (ui text)
                    @Override
                    public void run() {
                        txtLoading.setVisibility(View.GONE);
                        // A failed first page shows the error panel with the retry button. A
                        // failed later page only shows a toast and keeps the items already loaded.
                        if(page ==0){
                            layNetworkError.setVisibility(View.VISIBLE);

                        }else {
                            final CustomToast toast = new CustomToast(UsersDrawingsActivity.this,"Check your internet connection");
                            toast.show();
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error status fails the page as a lost connection does.
                if (!response.isSuccessful()) {
                    response.close();
                    // Calls the same onFailure used for connection errors, which does its UI work
                    // on the main thread.
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }

                runOnUiThread(new Runnable() { // run on main thread (ui text)
                    @Override
                    public void run() {
                        txtLoading.setVisibility(View.GONE);
                    }
                });


                Gson gson = new Gson();

                if(page == 0){
                    // The page 0 body is parsed into a new WebDrawings, and the field is
                    // reassigned here on the network thread.
                    drawingsFromWeb = gson.fromJson(response.body().string(), WebDrawings.class);
                    // Re-reads the pack so the new adapter sees downloads made since onCreate. If
                    // the file is still missing, the earlier value is kept.
                    if (FilesHelper.isInternalFileExist(UsersDrawingsActivity.this, FilesHelper.getPackNameByType(FilesHelper.PACK_TYPE.DOWNLOADS, false)))
                        allDownloadedDrawings = FilesHelper.readPackFromInternal(UsersDrawingsActivity.this, FilesHelper.PACK_TYPE.DOWNLOADS, false);

                    mAdapter = new UsersDrawingsAdapter(UsersDrawingsActivity.this,  drawingsFromWeb, allDownloadedDrawings);

                    mAdapter.setOnDrawingDownloadedListener(new UsersDrawingsAdapter.OnDrawingDownloadedListener() {
                        @Override
                        public void onDownloadedDrawing() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the main thread so the field and the text change
                                    // together. For example, "3/15" becomes "4/15".
                                    numDownloadedDrawings++;
                                    txtGalleryCount.setText(Integer.toString(numDownloadedDrawings)+ "/" + Integer.toString(15));
                                }
                            });

                        }
                    });


                    // change cards ui
                    // do in main thread(ui work)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Swapping in the new adapter is what replaces the grid contents for
                            // page 0.
                            mRecyclerView.setAdapter(mAdapter);


                        }
                    });


                }else{
                    // Parsing happens on the network thread, and only the append below touches the
                    // shared list on the main thread.
                    final WebDrawings pageDrawingsFromWeb =  gson.fromJson(response.body().string(), WebDrawings.class);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A page of an order no longer shown is dropped.
                            if (drawingOrder != UsersDrawingsActivity.this.drawingOrder)
                                return;
                            // Appends, on the main thread that reads it, into the list the adapter
                            // already holds, so notifyDataSetChanged shows the new items without
                            // replacing the adapter.
                            UsersDrawingsActivity.this.drawingsFromWeb.getDrawings().addAll(pageDrawingsFromWeb.getDrawings());
                            mAdapter.notifyDataSetChanged();

                        }
                    });

                }


            }
        });



    }

    /**
     * Opens the downloads screen and closes this one, so returning from it does not land back
     * here.
     */
    public void OnGoToDownloadedClick(View v){
        Intent intent = new Intent(this, ItemsDownloadsActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public void onBackPressed() {
        // Back always starts MainActivity and finishes this screen, whatever screen came before.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports this screen's start and stop to Google Analytics along with the screen view sent
        // in onCreate.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Restarts at page 0 with the current order. Unlike the spinner path, it does not reset the
     * scroll listener or clear the list first, and the new page 0 adapter replaces the old one.
     */
    public void onRetryClick(View v) throws Exception{
        this.layNetworkError.setVisibility(View.GONE);
        this.txtLoading.setVisibility(View.VISIBLE);
        this.runLoadDrawings(0, this.drawingOrder);
    }
}
