/*
 * Tests the users' gallery and the downloads list against the local DrawingsServer, which is
 * started before and stopped after each test. Helpers seed the server directly: upload posts n
 * multipart files named d1 to dn, each holding by default eight cells on the diagonal, and like
 * adds one like per id. The app is driven through AppDriver. gallery launches the app and taps the
 * gallery button. waitRows polls the main looper until the adapter shows n rows and the activity's
 * OkHttp client has no running calls. The row helpers scroll a position into view before reading
 * its heart or its download button.
 */
package com.fenrovex.pixasso;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrovex.pixasso.cardViewDownloads.ItemsDownloadsActivity;
import com.fenrovex.pixasso.pixelClass.DownloadImageView;
import com.fenrovex.pixasso.pixelClass.FilesHelper;
import com.fenrovex.pixasso.pixelClass.LikeTextView;
import com.fenrovex.pixasso.pixelClass.Pack;
import com.fenrovex.pixasso.pixelClass.WebDrawings;
import com.fenrovex.pixasso.server.DrawingsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private static final FilesHelper.PACK_TYPE DL = FilesHelper.PACK_TYPE.DOWNLOADS;
    private DrawingsServer server;

    @Before
    public void setUp() throws Exception {
        // Set before each test and cleared after it, so only these tests run with this Robolectric
        // spinner setting.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        server.stop();
    }

    /**
     * Asserts a 200 reply, so a seeding request that fails stops the test at once.
     */
    private static void post(String url, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Builds a JSON array of eight cells at (0,0), (2,2) up to (14,14), all in one colour; for
     * example, i = 3 gives row 6, column 6.
     */
    private static String cells() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 8; i++)
            s.append(i > 0 ? "," : "[").append("{\"row\":" + 2 * i + ",\"column\":" + 2 * i + ",\"colour\":-16777216}");
        return s + "]";
    }

    private static void upload(int n) throws Exception {
        upload(n, cells());
    }

    /**
     * The boundary in the body must match the one in the Content-Type. The tests expect items
     * named d1, d2 and so on, after the file names.
     */
    private static void upload(int n, String cells) throws Exception {
        for (int i = 1; i <= n; i++)
            post(Constants.UPLOAD_DRAWING_URL, "multipart/form-data;boundary=*****", "--*****\r\nContent-Disposition: form-data; name=\"uploaded_file\";filename=\"/x/d"
                    + i + ".json\"\r\n\r\n" + cells + "\r\n--*****--\r\n");
    }

    /**
     * Each id is posted once per occurrence, so like(1, 1, 3) gives drawing 1 two likes and
     * drawing 3 one.
     */
    private static void like(int... ids) throws Exception {
        for (int id : ids)
            post(Constants.USERS_DRAWING_SERVICE_URL, "application/x-www-form-urlencoded", "like_id=" + id);
    }

    /**
     * Launches the app anew, so a second call within a test models the app's next start.
     */
    private static Activity gallery() {
        Activity main = AppDriver.launch();
        main.findViewById(R.id.btnGallery).performClick();
        return AppDriver.next(main);
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.my_recycler_view);
    }

    /**
     * Also waiting for zero running calls keeps later steps from racing a request still in flight.
     */
    private static void waitRows(Activity a, int n) {
        AppDriver.waitUntil(() -> list(a).getAdapter() != null && list(a).getAdapter().getItemCount() == n
                && ((UsersDrawingsActivity) a).client.dispatcher().runningCallsCount() == 0);
    }

    private static LikeTextView heart(Activity a, int pos) {
        return AppDriver.row(list(a), pos).findViewById(R.id.txtLikes);
    }

    private static DownloadImageView button(Activity a, int pos) {
        return AppDriver.row(list(a), pos).findViewById(R.id.imgDownloadDrawing);
    }

    /**
     * Joins the like counts of all rows in order, scrolling each into view; for example, "1 0 2".
     */
    private static String likes(Activity a) {
        String s = "";
        for (int i = 0; i < list(a).getAdapter().getItemCount(); i++)
            s += heart(a, i).getText() + " ";
        return s.trim();
    }

    private static void sort(Activity a, int order) {
        ((Spinner) a.findViewById(R.id.spiSortDrawings)).setSelection(order);
        // Idling lets the reload triggered by the selection be posted before the caller starts
        // waiting.
        AppDriver.idle();
    }

    private static String count(Activity a) {
        return ((TextView) a.findViewById(R.id.txtGalleryCount)).getText().toString();
    }

    /**
     * Polls until the count label reaches the expected "k/15", then checks that the button has
     * turned to PLAY.
     */
    private static void download(Activity a, int pos, String label) {
        button(a, pos).performClick();
        AppDriver.waitUntil(() -> count(a).equals(label));
        assertEquals(DownloadImageView.STATE.PLAY, button(a, pos).getState());
    }

    private static ArrayList<String> names(Pack pack) {
        ArrayList<String> n = new ArrayList<>();
        for (Pack.Item it : pack.getItems())
            n.add(it.getItemName());
        return n;
    }

    private static Pack pack(Activity a) {
        return FilesHelper.readPackFromInternal(a, DL, false);
    }

    // the gallery shows page 0 newest first with likes, download buttons and the count.
    @Test
    public void galleryShowsFirstPage() throws Exception {
        upload(3);
        like(1, 1, 3);
        Activity g = gallery();
        waitRows(g, 3);
        // Newest first: d3 has 1 like, d2 has 0 and d1 has 2, which matches like(1, 1, 3).
        assertEquals("1 0 2", likes(g));
        for (int i = 0; i < 3; i++) {
            assertEquals(DownloadImageView.STATE.DOWNLOAD, button(g, i).getState());
            assertEquals(LikeTextView.STATE.NORMAL, heart(g, i).getState());
        }
        // No downloads yet, against the limit of 15.
        assertEquals("0/15", count(g));
        assertEquals(View.GONE, g.findViewById(R.id.txtLoading).getVisibility());
        assertEquals(View.GONE, g.findViewById(R.id.layNetworkError).getVisibility());
    }

    // sorting reloads in that order and the choice comes back on the next start.
    @Test
    public void sortIsSavedAndRestored() throws Exception {
        upload(3);
        like(1, 1, 3);
        Activity g = gallery();
        waitRows(g, 3);
        // Order 1 puts most likes first, giving "2 1 0".
        sort(g, 1);
        AppDriver.waitUntil(() -> list(g).getAdapter().getItemCount() == 3 && likes(g).equals("2 1 0"));
        Activity again = gallery();
        // A new start brings back the stored choice: the spinner is already at 1 and the list
        // loads in that order.
        assertEquals(1, ((Spinner) again.findViewById(R.id.spiSortDrawings)).getSelectedItemPosition());
        waitRows(again, 3);
        assertEquals("2 1 0", likes(again));
        sort(again, 0);
        AppDriver.waitUntil(() -> list(again).getAdapter().getItemCount() == 3 && likes(again).equals("1 0 2"));
        // Going back to order 0 is stored too.
        assertEquals(0, GamePreferences.restoreUsersDrawingsOrder(again));
    }

    // scrolling near the end appends the next page.
    @Test
    public void scrollingLoadsNextPage() throws Exception {
        // 30 drawings, but only 24 rows load at first. like(1) gives the oldest drawing one like,
        // so it comes last in the list.
        upload(30);
        like(1);
        Activity g = gallery();
        waitRows(g, 24);
        UsersDrawingsActivity u = (UsersDrawingsActivity) g;
        WebDrawings shown = u.drawingsFromWeb;
        Thread[] appender = new Thread[1];
        // Returns the same list but records the thread of the latest getDrawings call, which shows
        // where the next page was appended.
        u.drawingsFromWeb = new WebDrawings() {
            @Override
            public ArrayList<WebDrawings.Drawing> getDrawings() {
                appender[0] = Thread.currentThread();
                return shown.getDrawings();
            }
        };
        // Scrolling to row 23, the last row of the first page, loads the next page, which brings
        // the total to 30.
        AppDriver.row(list(g), 23);
        waitRows(g, 30);
        // The list the adapter shows is changed only on the main thread.
        assertEquals(Looper.getMainLooper().getThread(), appender[0]);
        assertTrue(likes(g).endsWith(" 0 0 1"));
    }

    // a failed first page shows the retry panel, a failed later page only a toast.
    @Test
    public void serverDown() throws Exception {
        // The server is stopped before launch, so the first page fails.
        server.stop();
        Activity g = gallery();
        View panel = g.findViewById(R.id.layNetworkError);
        AppDriver.waitUntil(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, g.findViewById(R.id.txtLoading).getVisibility());
        // A server on the same port that answers every request with 500 and no body (length -1),
        // to check that an HTTP error is handled like an unreachable server.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", AppDriver.PORT), 0);
        broken.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        broken.start();
        try {
            g.findViewById(R.id.btnRetry).performClick();
            // Retry hides the panel at once; it shows again once the 500 reply arrives.
            assertEquals(View.GONE, panel.getVisibility());
            AppDriver.waitUntil(() -> panel.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, g.findViewById(R.id.txtLoading).getVisibility());
        } finally {
            broken.stop(0);
        }
        // The real server returns with 30 drawings, and retrying loads the first page of 24.
        server = AppDriver.startServer();
        upload(30);
        g.findViewById(R.id.btnRetry).performClick();
        waitRows(g, 24);
        assertEquals(View.GONE, panel.getVisibility());
        // With the server gone, the next page fails. Only a toast appears: the panel stays hidden
        // and the 24 rows remain.
        server.stop();
        AppDriver.row(list(g), 23);
        AppDriver.waitUntil(() -> "Check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(24, list(g).getAdapter().getItemCount());
        // A failed download shows an error toast and closes the last dialog. The button goes back
        // to DOWNLOAD and the count stays 0/15.
        button(g, 0).performClick();
        AppDriver.waitUntil(() -> "Error downloading drawable. Please tray again later!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(DownloadImageView.STATE.DOWNLOAD, button(g, 0).getState());
        assertEquals("0/15", count(g));
    }

    // like and unlike change the heart at once, the count and saved ids on success, and revert on failure.
    @Test
    public void likeAndUnlike() throws Exception {
        upload(3);
        Activity g = gallery();
        waitRows(g, 3);
        LikeTextView h0 = heart(g, 0);
        h0.performClick();
        // The heart turns LIKED at once, before the server answers; the count follows later.
        assertEquals(LikeTextView.STATE.LIKED, h0.getState());
        AppDriver.waitUntil(() -> likes(g).equals("1 0 0"));
        // Row 0 is the newest drawing, d3, so id 3 is stored as liked.
        assertEquals(Arrays.asList(3), FilesHelper.readUserLikedDrawingsId(g));
        Activity again = gallery();
        waitRows(again, 3);
        assertEquals("1 0 0", likes(again));
        LikeTextView h1 = heart(again, 0);
        // On the next start the liked state and the count come back, and a click unlikes.
        assertEquals(LikeTextView.STATE.LIKED, h1.getState());
        h1.performClick();
        assertEquals(LikeTextView.STATE.NORMAL, h1.getState());
        AppDriver.waitUntil(() -> likes(again).equals("0 0 0"));
        assertTrue(FilesHelper.readUserLikedDrawingsId(again).isEmpty());
        heart(again, 1).performClick();
        AppDriver.waitUntil(() -> likes(again).equals("0 1 0"));
        server.stop();
        LikeTextView h = heart(again, 1);
        // With the server stopped, the click on an already liked heart shows NORMAL at once and
        // returns to LIKED when the request fails.
        h.performClick();
        assertEquals(LikeTextView.STATE.NORMAL, h.getState());
        AppDriver.waitUntil(() -> h.getState() == LikeTextView.STATE.LIKED);
        LikeTextView h2 = heart(again, 2);
        h2.performClick();
        assertEquals(LikeTextView.STATE.LIKED, h2.getState());
        AppDriver.waitUntil(() -> h2.getState() == LikeTextView.STATE.NORMAL);
        assertEquals("0 1 0", likes(again));
        // After both failures the counts and the stored liked ids ([2]) are unchanged.
        assertEquals(Arrays.asList(2), FilesHelper.readUserLikedDrawingsId(again));
    }

    // downloads go to the front of the pack and play in DOWNLOADS mode without coins.
    @Test
    public void downloadAndPlay() throws Exception {
        upload(3);
        Activity g = gallery();
        waitRows(g, 3);
        // Downloads d3 (row 0) and then d2 (row 1).
        download(g, 0, "1/15");
        download(g, 1, "2/15");
        // Each new download goes to the front of the pack, so the pack reads d2, d3. The stored
        // names keep the download order: d3, d2.
        assertEquals(Arrays.asList("d2", "d3"), names(pack(g)));
        assertEquals(Arrays.asList("d3", "d2"), FilesHelper.readUserDownloadsNames(g));
        button(g, 1).performClick();
        Activity game = AppDriver.next(g);
        Intent i = game.getIntent();
        assertTrue(game instanceof GameActivity);
        assertEquals(DL, i.getSerializableExtra("pack_type"));
        // Row 1 (d2) plays with index 0, because d2 is first in the pack.
        assertEquals(0, i.getIntExtra("selected_item", -1));
        assertEquals("d2", ((Pack) i.getParcelableExtra("pack_info")).getItems().get(0).getItemName());
        // Coins are read before playing. Filling the eight diagonal cells with pencil 0 reaches
        // "100 %" and leaves the coins unchanged, both stored and on screen.
        int coins = FilesHelper.readPlayerInfoFromInternal(game).getCoins();
        ((ViewGroup) game.findViewById(R.id.layPaletteLeft)).getChildAt(0).performClick();
        TableLayout board = game.findViewById(R.id.tlTable);
        for (int k = 0; k < 8; k++)
            ((TableRow) board.getChildAt(2 * k)).getChildAt(2 * k).performClick();
        assertEquals("100 %", ((TextView) game.findViewById(R.id.textViewNaslov)).getText().toString());
        assertEquals(coins, FilesHelper.readPlayerInfoFromInternal(game).getCoins());
        assertEquals(Integer.toString(coins), ((TextView) game.findViewById(R.id.txtItemMoneyGame)).getText().toString());
    }

    // a drawing of four cells in a row (four help candidates) plays, seeded with all four.
    @Test
    public void smallDrawingPlays() throws Exception {
        // Builds four cells on row 5, columns 3 to 6.
        String cells = "";
        for (int c = 3; c < 7; c++)
            cells += (c > 3 ? "," : "[") + "{\"row\":5,\"column\":" + c + ",\"colour\":-16777216}";
        upload(1, cells + "]");
        Activity g = gallery();
        waitRows(g, 1);
        download(g, 0, "1/15");
        button(g, 0).performClick();
        // The game opens with those four cells already coloured; of the 20 columns checked in row
        // 5, all the others are white.
        TableRow row = (TableRow) ((TableLayout) AppDriver.next(g).findViewById(R.id.tlTable)).getChildAt(5);
        for (int c = 0; c < 20; c++)
            assertEquals(c >= 3 && c < 7 ? Color.BLACK : Color.WHITE, ((ColorDrawable) row.getChildAt(c).getBackground()).getColor());
    }

    // the 15th download is allowed, the 16th is refused with a toast.
    @Test
    public void downloadLimitIsFifteen() throws Exception {
        // Fourteen stored items, so one more download reaches 15/15 and the next is refused.
        Pack p = new Pack();
        for (int i = 0; i < 14; i++) {
            Pack.Item it = new Pack.Item();
            it.setItemName("old" + i);
            p.getItems().add(it);
        }
        FilesHelper.writePackToInternal(org.robolectric.RuntimeEnvironment.getApplication(), p, DL, false);
        upload(2);
        Activity g = gallery();
        waitRows(g, 2);
        assertEquals("14/15", count(g));
        download(g, 0, "15/15");
        button(g, 1).performClick();
        AppDriver.idle();
        assertEquals("You need to delete some drawing from downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals(DownloadImageView.STATE.DOWNLOAD, button(g, 1).getState());
        assertEquals(15, pack(g).getItems().size());
        // The pack stays at 15, with d2, the one allowed download, at the front.
        assertEquals("d2", pack(g).getItems().get(0).getItemName());
    }

    // downloads made before a sort change are kept and still play after it.
    @Test
    public void sortAfterDownloadKeepsDownloads() throws Exception {
        upload(3);
        like(1);
        Activity g = gallery();
        waitRows(g, 3);
        // d3 is downloaded in order 0. After sorting by likes, the test expects d1 at row 0 and d3
        // at row 1.
        download(g, 0, "1/15");
        sort(g, 1);
        AppDriver.waitUntil(() -> list(g).getAdapter().getItemCount() == 3 && likes(g).equals("1 0 0"));
        download(g, 0, "2/15");
        // d1 was downloaded last, so it goes in front of d3.
        assertEquals(Arrays.asList("d1", "d3"), names(pack(g)));
        button(g, 1).performClick();
        Intent i = AppDriver.next(g).getIntent();
        // selected_item must be d3's index in the pack, not its old gallery row.
        assertEquals("d3", ((Pack) i.getParcelableExtra("pack_info")).getItems().get(i.getIntExtra("selected_item", -1)).getItemName());
    }

    // the downloads list previews, shares, deletes after asking and plays its drawings.
    @Test
    public void downloadsList() throws Exception {
        upload(3);
        Activity g = gallery();
        waitRows(g, 3);
        download(g, 0, "1/15");
        download(g, 1, "2/15");
        ViewGroup root = (ViewGroup) list(g).getParent();
        // The downloads screen opens from the last child of the list's parent.
        root.getChildAt(root.getChildCount() - 1).performClick();
        Activity d = AppDriver.next(g);
        assertTrue(d instanceof ItemsDownloadsActivity);
        RecyclerView items = d.findViewById(R.id.recyclerItems);
        assertEquals(2, items.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++)
            assertEquals(1, ((ViewGroup) AppDriver.row(items, i).findViewById(R.id.layItemImage)).getChildCount());
        AppDriver.row(items, 0).findViewById(R.id.imgShareToFriends).performClick();
        // The share intent is only read, not followed, so d stays the current activity.
        Intent share = shadowOf(d).getNextStartedActivity();
        assertEquals(ShareToFacebookActivity.class.getName(), share.getComponent().getClassName());
        Pack.Drawing full = (Pack.Drawing) share.getSerializableExtra("drawing_to_share");
        // The shared drawing is of the FULL type and holds all eight cells.
        assertEquals(Pack.DRAWING_TYPE.FULL, full.getDrawingType());
        assertEquals(8, full.getCells().size());
        AppDriver.row(items, 0).findViewById(R.id.imgDeleteItem).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The pack is unchanged while the confirmation is showing.
        assertEquals(2, pack(d).getItems().size());
        ask.findViewById(R.id.buttonPositive).performClick();
        AppDriver.idle();
        assertEquals(1, items.getAdapter().getItemCount());
        // Deleting row 0 removes d2, the front item, from the pack and from the stored names,
        // leaving d3.
        assertEquals(Arrays.asList("d3"), names(pack(d)));
        assertEquals(Arrays.asList("d3"), FilesHelper.readUserDownloadsNames(d));
        AppDriver.row(items, 0).findViewById(R.id.cardItemFreeDrawing).performClick();
        Intent play = AppDriver.next(d).getIntent();
        assertEquals(DL, play.getSerializableExtra("pack_type"));
        // The remaining item plays with index 0.
        assertEquals(0, play.getIntExtra("selected_item", -1));
        Activity again = gallery();
        waitRows(again, 3);
        // A new gallery shows 1/15, with row 0 (d3) on PLAY and row 1 (d2) back on DOWNLOAD.
        assertEquals("1/15", count(again));
        assertEquals(DownloadImageView.STATE.PLAY, button(again, 0).getState());
        assertEquals(DownloadImageView.STATE.DOWNLOAD, button(again, 1).getState());
    }
}
