/*
 * Tests the free-drawing list end to end through real clicks: creating, editing, deleting,
 * uploading and sharing drawings. The helpers build on each other. list opens the list from the
 * main screen, and open taps a row's card to start GameActivity. paint picks a left-palette pencil
 * and taps a board cell. leave presses home and answers the save dialog. saveNew chains these to
 * save, from the last tile, a drawing with one red cell at row 2, column 3. Stored results are
 * read back through FilesHelper. The upload tests use the local DrawingsServer, which is stopped
 * after each test.
 */
package com.fenrovex.pixasso;

import static com.fenrovex.pixasso.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrovex.pixasso.pixelClass.FilesHelper;
import com.fenrovex.pixasso.pixelClass.Pack;
import com.fenrovex.pixasso.server.DrawingsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class FreeDrawTest {
    /**
     * Colour values the tests expect from left-palette pencils 1 and 2: paint(g, 1, …) gives RED
     * and paint(g, 2, …) gives YELLOW.
     */
    static final int RED = -1754827, YELLOW = -291840;
    /**
     * Only the upload test starts a server, so this is null in the other tests; stop checks for
     * that.
     */
    DrawingsServer server;

    @After
    public void stop() {
        if (server != null)
            server.stop();
    }

    /**
     * Launches the app anew on each call, so calling it again inside a test shows what was stored
     * rather than what is still on screen.
     */
    static Activity list() {
        Activity main = launch();
        main.findViewById(R.id.btnFreeDraw).performClick();
        return next(main);
    }

    static int count(Activity l) {
        return ((RecyclerView) l.findViewById(R.id.recyclerItems)).getAdapter().getItemCount();
    }

    static View row(Activity l, int pos) {
        return AppDriver.row(l.findViewById(R.id.recyclerItems), pos);
    }

    static void tap(Activity l, int pos, int id) {
        row(l, pos).findViewById(id).performClick();
    }

    static GameActivity open(Activity l, int pos) {
        tap(l, pos, R.id.cardItemFreeDrawing);
        return (GameActivity) next(l);
    }

    /**
     * Board and preview tables are addressed as child row r, then child cell c of that row.
     */
    static View cell(ViewGroup table, int r, int c) {
        return ((ViewGroup) table.getChildAt(r)).getChildAt(c);
    }

    /**
     * Each cell shows its colour as a ColorDrawable background, which this cast relies on.
     */
    static int colour(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /**
     * A preview holder keeps its cell table as its first child.
     */
    static int shown(ViewGroup holder, int r, int c) {
        return colour(cell((ViewGroup) holder.getChildAt(0), r, c));
    }

    static void paint(GameActivity g, int pencil, int r, int c) {
        ((ViewGroup) g.findViewById(R.id.layPaletteLeft)).getChildAt(pencil).performClick();
        cell(g.findViewById(R.id.tlTable), r, c).performClick();
    }

    /**
     * Home opens a dialog. buttonPositive saves and buttonNegative discards. next then returns the
     * list activity that the game started.
     */
    static Activity leave(GameActivity g, int button) {
        g.findViewById(R.id.imageButtonHome).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return next(g);
    }

    /**
     * Always uses the last row, which these tests treat as the new-drawing tile.
     */
    static Activity saveNew(Activity l) {
        GameActivity g = open(l, count(l) - 1);
        paint(g, 1, 2, 3);
        return leave(g, R.id.buttonPositive);
    }

    /**
     * Reads the free-draw pack from internal storage each time, so it checks what was written, not
     * what the adapter holds.
     */
    static Pack.Item item(int i) {
        return FilesHelper.readPackFromInternal(RuntimeEnvironment.getApplication(), FilesHelper.PACK_TYPE.FREE_DRAW, false).getItems().get(i);
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    // the last tile gives an empty canvas; OK saves "Free Drawing N" with a preview and a fresh tile, Cancel saves nothing.
    @Test
    public void newDrawing() {
        // A fresh install lists only the new-drawing tile.
        Activity l = list();
        assertEquals(1, count(l));
        GameActivity g = open(l, 0);
        assertFalse(g.findViewById(R.id.imageButtonHelp).isEnabled());
        assertEquals(0, ((ViewGroup) g.findViewById(R.id.layPreviewImage)).getChildCount());
        paint(g, 1, 2, 3);
        assertEquals(RED, colour(cell(g.findViewById(R.id.tlTable), 2, 3)));
        // Discarding destroys the game and adds no tile: the count stays at 1.
        l = leave(g, R.id.buttonNegative);
        assertTrue(g.isDestroyed());
        assertEquals(1, count(l));
        l = saveNew(l);
        assertEquals(2, count(l));
        assertEquals(RED, shown(row(l, 0).findViewById(R.id.layItemImage), 2, 3));
        View tile = row(l, 1);
        assertEquals(0, ((ViewGroup) tile.findViewById(R.id.layItemImage)).getChildCount());
        assertEquals(View.INVISIBLE, tile.findViewById(R.id.imgDeleteItem).getVisibility());
        // The tile stays empty after the first save, so the fresh canvas opened from it does not
        // show the red cell.
        assertEquals(-1, colour(cell(open(l, 1).findViewById(R.id.tlTable), 2, 3)));
        // saveNew(list()) relaunches the app, so the second saved drawing is numbered 2. The third
        // stored item is the tile with no cells.
        l = saveNew(list());
        assertEquals(3, count(l));
        assertEquals("Free Drawing 1", item(0).getItemName());
        assertEquals("Free Drawing 2", item(1).getItemName());
        assertTrue(item(2).getItemDrawings().get(0).getCells().isEmpty());
    }

    // a saved drawing reopens with its cells; changes are saved in place without a new tile.
    @Test
    public void editSaved() {
        Activity l = saveNew(list());
        GameActivity g = open(l, 0);
        // Home on an unchanged drawing is followed straight back to the list; no dialog button is
        // pressed.
        g.findViewById(R.id.imageButtonHome).performClick();
        g = open(next(g), 0);
        assertEquals("Free Drawing 1", ((TextView) g.findViewById(R.id.textViewNaslov)).getText().toString());
        assertEquals(RED, colour(cell(g.findViewById(R.id.tlTable), 2, 3)));
        // Painting (2,3) yellow replaces the red cell rather than adding one. After (5,6) is
        // painted, the saved drawing holds exactly 2 cells.
        paint(g, 2, 2, 3);
        paint(g, 2, 5, 6);
        // Saving an existing drawing keeps the count at 2: the drawing plus the tile.
        l = leave(g, R.id.buttonPositive);
        assertEquals(2, count(l));
        ViewGroup preview = row(l, 0).findViewById(R.id.layItemImage);
        assertEquals(YELLOW, shown(preview, 2, 3));
        assertEquals(YELLOW, shown(preview, 5, 6));
        assertEquals(2, item(0).getItemDrawings().get(0).getCells().size());
        assertEquals("Free Drawing 1", item(0).getItemName());
    }

    // delete icon and long press ask first, then remove for good; the last tile can't be deleted.
    @Test
    public void delete() {
        // Two saves give three rows: Free Drawing 1, Free Drawing 2 and the tile.
        Activity l = saveNew(saveNew(list()));
        tap(l, 0, R.id.imgDeleteItem);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Delete Item?", text(d, R.id.textViewTitle));
        // Declining the confirmation keeps all three rows.
        d.findViewById(R.id.buttonNegative).performClick();
        assertEquals(3, count(l));
        tap(l, 0, R.id.imgDeleteItem);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        assertEquals(2, count(l));
        // Free Drawing 1 was removed from storage, so Free Drawing 2 is now first.
        assertEquals("Free Drawing 2", item(0).getItemName());
        row(l, 0).findViewById(R.id.cardItemFreeDrawing).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        assertEquals(1, count(l));
        // Only the tile remains. A long press on it shows a message dialog instead of a delete
        // confirmation.
        row(l, 0).findViewById(R.id.cardItemFreeDrawing).performLongClick();
        assertEquals("Can't delete this item", text(ShadowDialog.getLatestDialog(), R.id.textViewMessage));
        assertEquals(1, count(l));
        // A relaunch confirms that both deletions were stored.
        assertEquals(1, count(list()));
    }

    /**
     * Saves a drawing and opens the upload dialog from row 0's send icon. It checks that the
     * preview shows the red cell and presses OK, then polls until the dialog closes, because the
     * upload runs off the main thread. Callers inspect the latest dialog afterwards to tell
     * success from failure.
     */
    static Dialog send() {
        Activity l = saveNew(list());
        tap(l, 0, R.id.imgSendToServer);
        Dialog up = ShadowDialog.getLatestDialog();
        assertEquals(RED, shown(up.findViewById(R.id.layPreviewItem), 2, 3));
        up.findViewById(R.id.buttonOK).performClick();
        waitUntil(() -> !up.isShowing());
        return up;
    }

    /**
     * Counts files in the app's files directory whose names start with drawing_; the tests expect
     * none to remain after any upload.
     */
    static int temps() {
        return RuntimeEnvironment.getApplication().getFilesDir().list((dir, n) -> n.startsWith("drawing_")).length;
    }

    /**
     * setDoOutput makes this a POST of the form body. The reply is read byte by byte and returned
     * as UTF-8 text.
     */
    static String post(String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.USERS_DRAWING_SERVICE_URL).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            for (int b; (b = in.read()) >= 0; )
                out.write(b);
        }
        return out.toString("UTF-8");
    }

    // Send uploads the drawing, the gallery lists it and the success dialog shows.
    @Test
    public void sendToServer() throws Exception {
        server = startServer();
        send();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.likeView));
        // The greedy leading .* makes the regex capture the last drawing_name in the reply; only
        // one drawing has been uploaded at this point.
        String name = post("page=0&order=0").replaceAll(".*\"drawing_name\":\"([^\"]+)\".*", "$1");
        assertTrue(name, name.startsWith("drawing_"));
        // Downloading by that name returns the stored cells, which must include the red cell at
        // row 2, column 3 as JSON.
        assertTrue(post("download_name=" + name).contains("{\"row\":2,\"column\":3,\"colour\":" + RED + "}"));
        assertEquals(0, temps());
        Activity l = list();
        // Row 0 is now the uploaded drawing, so row 1 is the fresh tile.
        GameActivity g = open(l, 1);
        paint(g, 1, 2, 3);
        // The drawing saved next is expected to be empty, so this press removes the cell just
        // painted.
        g.findViewById(R.id.imageButtonBack).performClick();
        l = leave(g, R.id.buttonPositive);
        tap(l, 1, R.id.imgSendToServer);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        assertEquals("Your drawing is empty!", ShadowToast.getTextOfLatestToast());
        // Splitting on drawing_name gives 2 parts only if it occurs once, which shows the empty
        // drawing was not uploaded.
        assertEquals(2, post("page=0&order=0").split("drawing_name").length);
    }

    // with the server down the error toast shows, no success dialog, and the temp file is gone.
    @Test
    public void sendServerDown() {
        // No server is started here, so the upload fails.
        send();
        assertEquals("Cannot Read/Write File", ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the upload dialog, which has no likeView, unlike the success
        // dialog.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.likeView));
        assertEquals(0, temps());
    }

    // the share icon opens the share screen with the drawing, and sharing reports success.
    @Test
    public void share() {
        Activity l = saveNew(list());
        tap(l, 0, R.id.imgShareToFriends);
        Activity s = next(l);
        assertTrue(s instanceof ShareToFacebookActivity);
        // The drawing travels as the serializable extra drawing_to_share, and its first cell is
        // the red one.
        Pack.Drawing d = (Pack.Drawing) s.getIntent().getSerializableExtra("drawing_to_share");
        assertEquals(RED, d.getCells().get(0).getColour());
        assertEquals(RED, shown(s.findViewById(R.id.laySharePreview), 2, 3));
        s.findViewById(R.id.btnShare).performClick();
        assertEquals("Your drawing is shared!", ShadowToast.getTextOfLatestToast());
    }
}
