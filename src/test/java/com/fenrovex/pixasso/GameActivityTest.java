/*
 * Robolectric tests that drive the painting screen the way a player would. The helpers launch the
 * main screen, tap a pack row and then an item row, and read the 20 by 20 cell table through each
 * cell's ColorDrawable background. The tests paint with palette pencils, erase, undo with the back
 * button, clear the board, use the large preview, buy help and finish items. After each step they
 * check the percentage label, the dialogs, the coin label and what FilesHelper saved. The dialog
 * helpers always act on the latest dialog, so each dtext or dclick must come after the click that
 * opened the dialog it means.
 */
package com.fenrovex.pixasso;

import static com.fenrovex.pixasso.AppDriver.*;
import static com.fenrovex.pixasso.pixelClass.PencilComponent.PENCIL_STATE.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrovex.pixasso.cardViewItems.ItemsCardViewActivity;
import com.fenrovex.pixasso.pixelClass.FilesHelper;
import com.fenrovex.pixasso.pixelClass.Pack;
import com.fenrovex.pixasso.pixelClass.PencilComponent;
import com.fenrovex.pixasso.pixelClass.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Colours are ARGB ints compared with cell backgrounds. W counts as unpainted in painted and
     * blank, and the tests paint X where they expect it not to match the solution.
     */
    static final int BLACK = -16777216, RED = -1754827, X = -291840, W = Color.WHITE;
    /**
     * Short names for view ids that many tests share: the help and back buttons, the dialog's
     * positive button, title and message, and the coin label.
     */
    static final int HELP = R.id.imageButtonHelp, BACK = R.id.imageButtonBack, OK = R.id.buttonPositive,
            TITLE = R.id.textViewTitle, MSG = R.id.textViewMessage, COINS = R.id.txtItemMoneyGame;

    /**
     * Writes a new Player holding n coins to internal storage, so it must run before launching;
     * the screens opened afterwards show that balance.
     */
    static void coins(int n) {
        Player p = new Player();
        p.setCoins(n);
        FilesHelper.writePlayerInfoToInternal(RuntimeEnvironment.getApplication(), p);
    }

    /**
     * Easy mode is switched on the main screen before the pack's play icon is tapped, so the items
     * screen opens in that mode; returns whatever AppDriver.next gives for the main activity.
     */
    static Activity items(int pack, boolean easy) {
        Activity m = launch();
        if (easy)
            m.findViewById(R.id.switchEasyMode).performClick();
        row(m.findViewById(R.id.recyclerPacks), pack).findViewById(R.id.imgPlay).performClick();
        return next(m);
    }

    /**
     * Taps an item row and casts the activity that follows to GameActivity.
     */
    static GameActivity play(Activity items, int item) {
        row(items.findViewById(R.id.recyclerItems), item).performClick();
        return (GameActivity) next(items);
    }

    static GameActivity open(int pack, int item) {
        return play(items(pack, false), item);
    }

    /**
     * Row r is the r-th child of tlTable and column c is the c-th child of that row.
     */
    static View cell(Activity g, int r, int c) {
        return ((ViewGroup) ((ViewGroup) g.findViewById(R.id.tlTable)).getChildAt(r)).getChildAt(c);
    }

    static View cell(Activity g, Pack.Cell c) {
        return cell(g, c.getRow(), c.getColumn());
    }

    static int colour(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /**
     * Reads the whole board: index i maps to row i / 20 and column i % 20, so i = 45 is row 2,
     * column 5.
     */
    static int[] board(Activity g) {
        int[] b = new int[400];
        for (int i = 0; i < 400; i++)
            b[i] = colour(cell(g, i / 20, i % 20));
        return b;
    }

    /**
     * Counts every cell that is not white, including cells outside the solution.
     */
    static int painted(Activity g) {
        int n = 0;
        for (int c : board(g))
            if (c != W)
                n++;
        return n;
    }

    /**
     * Returns the solution cells that are still white, in solution order; the tests use the first
     * ones as cells they are free to paint.
     */
    static List<Pack.Cell> blank(GameActivity g) {
        List<Pack.Cell> l = new ArrayList<>();
        for (Pack.Cell c : g.fullSolution.getCells())
            if (colour(cell(g, c)) == W)
                l.add(c);
        return l;
    }

    /**
     * Searches the left palette and then the right one and returns the first pencil of that
     * colour; if none matches, the AssertionError names the colour and the test fails.
     */
    static PencilComponent pencil(Activity g, int colour) {
        for (int id : new int[]{R.id.layPaletteLeft, R.id.layPaletteRight}) {
            ViewGroup l = g.findViewById(id);
            for (int i = 0; i < l.getChildCount(); i++) {
                PencilComponent p = (PencilComponent) l.getChildAt(i);
                if (p.getCurrentPencil().getColour() == colour)
                    return p;
            }
        }
        throw new AssertionError("no pencil " + colour);
    }

    /**
     * Selects the pencil first, because tapping a cell paints with whichever pencil is selected.
     */
    static void paint(Activity g, Pack.Cell c, int colour) {
        pencil(g, colour).performClick();
        cell(g, c).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String pct(Activity g) {
        return text(g, R.id.textViewNaslov);
    }

    /**
     * Builds the expected label with integer division, which truncates: 5 cells out of 30 gives
     * 500 / 30 = 16, so "16 %".
     */
    static String pc(GameActivity g, int n) {
        return n * 100 / g.fullSolution.getCells().size() + " %";
    }

    /**
     * The idle call lets posted work, such as showing a dialog, finish before the test asserts
     * anything.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static Dialog dlg() {
        return ShadowDialog.getLatestDialog();
    }

    static String dtext(int id) {
        return ((TextView) dlg().findViewById(id)).getText().toString();
    }

    static void dclick(int id) {
        dlg().findViewById(id).performClick();
        idle();
    }

    @Test // a selected pencil paints, the percentage counts matching cells, the eraser paints white
    public void paintRaisesPercentageAndEraserWhitens() {
        // This item opens with four cells already counted, so the percentage starts at the value
        // for 4.
        GameActivity g = open(3, 0);
        assertEquals(pc(g, 4), pct(g));
        List<Pack.Cell> b = blank(g);
        Pack.Cell a = b.get(0), c = b.get(1);
        PencilComponent p = pencil(g, a.getColour());
        p.performClick();
        assertEquals(SELECTED, p.getCurrentState());
        cell(g, a).performClick();
        assertEquals(a.getColour(), colour(cell(g, a)));
        assertEquals(pc(g, 5), pct(g));
        // Painting c with X moves the selection to the X pencil and leaves the percentage
        // unchanged, because X does not match c's colour.
        paint(g, c, X);
        assertEquals(NORMAL, p.getCurrentState());
        assertEquals(SELECTED, pencil(g, X).getCurrentState());
        assertEquals(pc(g, 5), pct(g));
        paint(g, c, c.getColour());
        assertEquals(pc(g, 6), pct(g));
        // Choosing the eraser returns the last selected pencil to NORMAL; erasing a correct cell
        // lowers the count back to 5.
        click(g, R.id.imgPencilEraser);
        assertEquals(NORMAL, pencil(g, c.getColour()).getCurrentState());
        cell(g, a).performClick();
        assertEquals(W, colour(cell(g, a)));
        assertEquals(pc(g, 5), pct(g));
    }

    @Test // undo removes the last painted cell even after a recolour, then says nothing is left
    public void undoAfterRecolourRemovesLastPaintedCell() {
        GameActivity g = open(2, 1);
        List<Pack.Cell> b = blank(g);
        Pack.Cell a = b.get(0), c = b.get(1);
        paint(g, a, a.getColour());
        paint(g, c, c.getColour());
        // Recolours a, so the last newly painted cell is c.
        paint(g, a, X);
        // One undo removes c but keeps a in X. The count of 4 shows that a no longer matches and
        // that the four starting cells remain.
        click(g, BACK);
        assertEquals(W, colour(cell(g, c)));
        assertEquals(X, colour(cell(g, a)));
        assertEquals(pc(g, 4), pct(g));
        // Five more undos clear every painted cell; the next one finds nothing to undo and shows
        // the message.
        for (int i = 0; i < 5; i++)
            click(g, BACK);
        assertEquals(0, painted(g));
        assertEquals("0 %", pct(g));
        click(g, BACK);
        assertEquals("NO MORE CLICKED CELLS", dtext(MSG));
    }

    @Test // clear asks first; cancel keeps the board, OK reseeds four help cells
    public void clearAsksThenReseeds() {
        GameActivity g = open(4, 0);
        pencil(g, BLACK).performClick();
        cell(g, 0, 0).performClick();
        int[] before = board(g);
        // Clear shows a confirmation. Cancel leaves all 400 cells as they were, and OK wipes the
        // user's cell and leaves exactly four cells painted.
        click(g, R.id.imageButtonDelete);
        assertEquals("Clear board?", dtext(TITLE));
        dclick(R.id.buttonNegative);
        assertArrayEquals(before, board(g));
        click(g, R.id.imageButtonDelete);
        dclick(OK);
        assertEquals(W, colour(cell(g, 0, 0)));
        assertEquals(4, painted(g));
        assertEquals(pc(g, 4), pct(g));
    }

    @Test // the large preview selects the tapped colour's pencil; MIX shows its toast, others not
    public void previewSelectsPencil() {
        GameActivity g = open(2, 0);
        // Item 0 of this pack shows no toast when the preview is opened; item 1 of pack 0 does.
        click(g, R.id.layPreviewImage);
        assertNull(ShadowToast.getTextOfLatestToast());
        g = open(0, 1);
        Pack.Cell a = blank(g).get(0);
        click(g, R.id.layPreviewImage);
        assertEquals("Touch cell to select color", ShadowToast.getTextOfLatestToast());
        Dialog d = dlg();
        // The large preview's table is the first child of layLargePreview. Tapping the cell at a's
        // position closes the dialog and selects a's pencil, so the next board tap paints a
        // correctly.
        ViewGroup t = (ViewGroup) ((ViewGroup) d.findViewById(R.id.layLargePreview)).getChildAt(0);
        ((ViewGroup) t.getChildAt(a.getRow())).getChildAt(a.getColumn()).performClick();
        assertFalse(d.isShowing());
        assertEquals(SELECTED, pencil(g, a.getColour()).getCurrentState());
        cell(g, a).performClick();
        assertEquals(a.getColour(), colour(cell(g, a)));
        assertEquals(pc(g, 5), pct(g));
    }

    @Test // help levels cost 5, 10, 25 and reveal cells, then all help is used
    public void helpLevelsRevealCells() {
        // 40 coins pay exactly for the three levels, 5 + 10 + 25, so the stored balance ends at 0.
        coins(40);
        GameActivity g = open(5, 0);
        int[] cost = {5, 10, 25};
        int left = 40;
        for (int i = 0; i < 3; i++) {
            int p = painted(g);
            click(g, HELP);
            assertEquals("Help " + (i + 1) + "/3", dtext(TITLE));
            assertEquals("" + cost[i], dtext(OK));
            dclick(OK);
            left -= cost[i];
            assertEquals("" + left, text(g, COINS));
            assertTrue(painted(g) > p);
        }
        // After the three help levels this item reads 80 %.
        assertEquals("80 %", pct(g));
        click(g, HELP);
        assertEquals("YOU HAVE USED ALL AVAILABLE HELP", dtext(MSG));
        assertEquals(0, FilesHelper.readPlayerInfoFromInternal(g).getCoins());
    }

    @Test // at 90 % extra help costs 50 and marks wrong and missing cells; too few coins opens the shop
    public void extraHelpMarksWrongAndMissingThenShop() {
        coins(60);
        GameActivity g = open(2, 0);
        List<Pack.Cell> b = blank(g);
        int n = b.size();
        // Paints every blank cell but the last two correctly, then paints one of those two with X,
        // which brings the board to 92 %.
        for (int i = 0; i < n - 2; i++)
            paint(g, b.get(i), b.get(i).getColour());
        Pack.Cell w = b.get(n - 2), m = b.get(n - 1);
        paint(g, w, X);
        assertEquals("92 %", pct(g));
        click(g, HELP);
        assertEquals("EXTRA HELP", dtext(TITLE));
        assertEquals("50", dtext(OK));
        dclick(OK);
        // Extra help paints both the wrong cell w and the missing cell m in sea_blue, leaves
        // correct cells alone, and takes 50 of the 60 coins.
        int sea = g.getColor(R.color.sea_blue);
        assertEquals(sea, colour(cell(g, w)));
        assertEquals(sea, colour(cell(g, m)));
        assertEquals(b.get(0).getColour(), colour(cell(g, b.get(0))));
        assertEquals("10", text(g, COINS));
        // With 10 coins the second extra help cannot be paid, so OK opens the shop dialog and
        // neither the label nor the stored balance changes.
        click(g, HELP);
        dclick(OK);
        assertNotNull(dlg().findViewById(R.id.oneCoinShop));
        assertEquals("10", text(g, COINS));
        assertEquals(10, FilesHelper.readPlayerInfoFromInternal(g).getCoins());
    }

    @Test // at 100 % the reward is paid, OK saves and opens the next item; the list then shows Finished
    public void finishRewardsSavesAndOpensNext() {
        // No coins are written first, so the 50 shown after finishing is the whole reward.
        GameActivity g = open(0, 0);
        for (Pack.Cell c : blank(g))
            paint(g, c, c.getColour());
        assertEquals("100 %", pct(g));
        assertEquals("CONGRATULATION", dtext(TITLE));
        assertEquals("50", text(g, COINS));
        dclick(R.id.buttonOK);
        // OK on the congratulation dialog opens item 1 of the same pack and saves it as open in
        // the MIX pack.
        assertEquals(1, ((GameActivity) next(g)).getIntent().getIntExtra("selected_item", -1));
        assertTrue(FilesHelper.readPackFromInternal(g, FilesHelper.PACK_TYPE.MIX, false).getItems().get(1).isOpen());
        assertEquals(50, FilesHelper.readPlayerInfoFromInternal(g).getCoins());
        Activity items = items(0, false);
        View r = row(items.findViewById(R.id.recyclerItems), 0);
        assertEquals("Finished", ((TextView) r.findViewById(R.id.count)).getText().toString());
        // Reopening the finished item shows the finished dialog at 100 % without paying again.
        // After its OK the test repaints the blank cells; the second congratulation pays nothing,
        // so coins stay at 50.
        GameActivity h = play(items, 0);
        assertEquals("SUCCESSFUL FINISHED ITEM", dtext(TITLE));
        assertEquals("100 %", pct(h));
        assertEquals("50", text(h, COINS));
        dclick(OK);
        for (Pack.Cell c : blank(h))
            paint(h, c, c.getColour());
        assertEquals("CONGRATULATION", dtext(TITLE));
        Dialog d = dlg();
        dclick(R.id.buttonOK);
        assertFalse(d.isShowing());
        assertEquals("50", text(h, COINS));
    }

    @Test // easy mode shows the solution cells in the guide colour, also after a clear
    public void easyModeShowsGuide() {
        // In easy mode every solution cell that is not painted shows tron_blue. These cells count
        // as painted but not as correct, so the percentage stays at the value for the four
        // starting cells. The loop checks the same state again after a clear.
        GameActivity g = play(items(7, true), 0);
        int blue = g.getColor(R.color.tron_blue), size = g.fullSolution.getCells().size();
        for (int k = 0; k < 2; k++) {
            int n = 0;
            for (Pack.Cell c : g.fullSolution.getCells())
                if (colour(cell(g, c)) == blue)
                    n++;
            assertEquals(size - 4, n);
            assertEquals(size, painted(g));
            assertEquals(pc(g, 4), pct(g));
            click(g, R.id.imageButtonDelete);
            dclick(OK);
        }
    }

    @Test // home or back with changes saves and returns to the list; reopening shows the saved cells
    public void leaveSavesBoard() {
        // The first pass leaves with the home button and the second with system back. Both must
        // save the board and return to the items list, and reopening must show the same 400
        // colours.
        for (int i = 0; i < 2; i++) {
            GameActivity g = open(5, 1);
            pencil(g, BLACK).performClick();
            cell(g, 0, i).performClick();
            int[] b = board(g);
            if (i == 0)
                click(g, R.id.imageButtonHome);
            else
                g.onBackPressed();
            assertTrue(next(g) instanceof ItemsCardViewActivity);
            assertArrayEquals(b, board(open(5, 1)));
        }
        GameActivity g = open(5, 1);
        pencil(g, BLACK).performClick();
        cell(g, 1, 0).performClick();
        int[] b = board(g);
        // A pause and resume neither finishes the activity nor starts another one, yet the board
        // opened afterwards matches, so the change is saved.
        pauseAndResume(g);
        assertFalse(g.isFinishing());
        assertNull(shadowOf(g).getNextStartedActivity());
        assertArrayEquals(b, board(open(5, 1)));
    }

    /**
     * Counts solution cells whose board colour equals their solution colour, so a white solution
     * cell counts while it still shows white.
     */
    static int correct(GameActivity g) {
        int n = 0;
        for (Pack.Cell c : g.fullSolution.getCells())
            if (colour(cell(g, c)) == c.getColour())
                n++;
        return n;
    }

    @Test // White solution cells of a reopened item count as the board shows them
    public void reopenedWhiteCellsCountAsShown() {
        // Adds two white cells, row 6 at columns 9 and 10, to the drawing at index 1 of item 1 of
        // the SPACE asset pack. The pack is saved internally, so opening pack row 5, item 1 uses
        // this copy.
        Pack p = FilesHelper.readPackFromAsset(RuntimeEnvironment.getApplication(), FilesHelper.PACK_TYPE.SPACE, false);
        List<Pack.Cell> full = p.getItems().get(1).getItemDrawings().get(1).getCells();
        Pack.Cell[] w = new Pack.Cell[2];
        for (int i = 0; i < 2; i++) {
            w[i] = new Pack.Cell();
            w[i].setRow(6);
            w[i].setColumn(9 + i);
            w[i].setColour(W);
            full.add(w[i]);
        }
        FilesHelper.writePackToInternal(RuntimeEnvironment.getApplication(), p, FilesHelper.PACK_TYPE.SPACE, false);
        GameActivity g = open(5, 1);
        paint(g, w[0], X);
        // Here and after reopening, the label must equal the count of correct cells, including
        // white solution cells that still show white.
        assertEquals(pc(g, correct(g)), pct(g));
        click(g, R.id.imageButtonHome);
        next(g);
        g = open(5, 1);
        assertEquals(pc(g, correct(g)), pct(g));
        paint(g, w[1], X);
        assertEquals(pc(g, correct(g)), pct(g));
    }

    @Test // Help on an empty board adds its cells, and never lists an already painted cell twice
    public void helpAddsEachCellOnce() {
        // 15 coins cover the first help level (5) and the second (10).
        coins(15);
        GameActivity g = open(0, 0);
        // Four undos remove the four starting cells, which leaves an empty board.
        for (int i = 0; i < 4; i++)
            click(g, BACK);
        assertEquals(0, painted(g));
        click(g, HELP);
        dclick(OK);
        assertEquals(2, painted(g));
        assertEquals(pc(g, 2), pct(g));
        // Paints every red solution cell before the second help, so help meets cells that are
        // already painted.
        for (Pack.Cell c : g.fullSolution.getCells())
            if (c.getColour() == RED)
                paint(g, c, RED);
        click(g, HELP);
        dclick(OK);
        assertEquals(12, painted(g));
        // Exactly 12 undos reach 0 %, and a thirteenth finds nothing, so each of the 12 painted
        // cells is in the undo history only once.
        for (int i = 0; i < 12; i++)
            click(g, BACK);
        assertEquals("0 %", pct(g));
        click(g, BACK);
        assertEquals("NO MORE CLICKED CELLS", dtext(MSG));
    }
}
