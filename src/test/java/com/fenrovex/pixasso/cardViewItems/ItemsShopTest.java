/*
 * Robolectric tests for the items screen of the MIX pack: row labels, preview pixels, share and
 * shadow rows, buying a locked item, the coin shop, and sharing a finished item. Each test edits
 * the MIX asset pack and saves it internally before launch, so the list shows the edited copy.
 * Prices are set out of reach when a test needs the shop: tapping locked row 2 and then the
 * positive button opens the shop dialog. The coins helper checks the label and the stored Player
 * together.
 */
package com.fenrovex.pixasso.cardViewItems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenrovex.pixasso.AppDriver;
import com.fenrovex.pixasso.GameActivity;
import com.fenrovex.pixasso.GamePreferences;
import com.fenrovex.pixasso.MainActivity;
import com.fenrovex.pixasso.R;
import com.fenrovex.pixasso.ShareToFacebookActivity;
import com.fenrovex.pixasso.pixelClass.FilesHelper;
import com.fenrovex.pixasso.pixelClass.Pack;
import com.fenrovex.pixasso.pixelClass.PixelTableLayout;
import com.fenrovex.pixasso.pixelClass.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ItemsShopTest {
    private static final FilesHelper.PACK_TYPE MIX = FilesHelper.PACK_TYPE.MIX;

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Pack mix() {
        return FilesHelper.readPackFromAsset(app(), MIX, false);
    }

    private static void save(Pack p) {
        FilesHelper.writePackToInternal(app(), p, MIX, false);
    }

    private static ItemsCardViewActivity open(Activity main) {
        // Taps the play icon of pack row 0, which is the MIX pack.
        AppDriver.row((RecyclerView) main.findViewById(R.id.recyclerPacks), 0).findViewById(R.id.imgPlay).performClick();
        return (ItemsCardViewActivity) AppDriver.next(main);
    }

    private static View row(Activity a, int i) {
        return AppDriver.row((RecyclerView) a.findViewById(R.id.recyclerItems), i);
    }

    private static String label(Activity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.count)).getText().toString();
    }

    private static void coins(ItemsCardViewActivity a, int n) {
        assertEquals("" + n, a.txtItemsMoney.getText());
        assertEquals(n, FilesHelper.readPlayerInfoFromInternal(app()).getCoins());
    }

    /**
     * Tapping locked row 2 and then the buy button opens the shop when coins fall short; the shop
     * must still be showing when it is returned.
     */
    private static Dialog shop(ItemsCardViewActivity a) {
        row(a, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive).performClick();
        AppDriver.idle();
        Dialog shop = ShadowDialog.getLatestDialog();
        assertTrue(shop.isShowing());
        return shop;
    }

    private static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        AppDriver.idle();
    }

    private static Intent started(Activity a, Class<?> type) {
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), in.getComponent().getClassName());
        return in;
    }

    /**
     * Finds the PixelTableLayout among the preview's children (the last one if there are several)
     * and reads the background colour of the cell at c's position.
     */
    private static int pixel(View row, Pack.Cell c) {
        ViewGroup img = row.findViewById(R.id.layItemImage);
        ViewGroup table = null;
        for (int i = 0; i < img.getChildCount(); i++)
            if (img.getChildAt(i) instanceof PixelTableLayout)
                table = (ViewGroup) img.getChildAt(i);
        View cell = ((ViewGroup) table.getChildAt(c.getRow())).getChildAt(c.getColumn());
        return ((ColorDrawable) cell.getBackground()).getColor();
    }

    @Test // labels, previews and share rows; back returns to main; an open item starts the game
    public void itemsListOpensGame() {
        Pack p = mix();
        // Only item 0 is finished, so it alone shows the share row and hides the shadow. The other
        // two read FREE and 100 Coins.
        p.getItems().get(0).setFinished(true);
        save(p);
        ItemsCardViewActivity a = open(AppDriver.launch());
        String[] labels = {"Finished", "FREE", "100 Coins"};
        for (int i = 0; i < 3; i++) {
            View r = row(a, i);
            assertEquals(labels[i], label(a, i));
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, r.findViewById(R.id.layShareItem).getVisibility());
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, r.findViewById(R.id.viewItemShadow).getVisibility());
            // Each preview must show the colour of the first cell of drawing 1.
            Pack.Cell c = p.getItems().get(i).getItemDrawings().get(1).getCells().get(0);
            assertEquals(c.getColour(), pixel(r, c));
        }
        // Back finishes the items screen and returns to MainActivity; reopening the pack then lets
        // row 1 start the game.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        Activity main = AppDriver.next(a);
        assertTrue(main instanceof MainActivity);
        a = open(main);
        row(a, 1).performClick();
        Intent in = started(a, GameActivity.class);
        assertEquals(1, in.getIntExtra("selected_item", -1));
        // The game receives the pack as saved, with item 0 still marked finished.
        assertTrue(((Pack) in.getParcelableExtra("pack_info")).getItems().get(0).isFinished());
        assertEquals(MIX, in.getSerializableExtra("pack_type"));
    }

    @Test // buying a locked item takes its cost, opens it, and both stay after a restart
    public void buyLockedItem() {
        Player pl = new Player();
        // 150 coins pay for the 100-coin item and leave 50.
        pl.setCoins(150);
        FilesHelper.writePlayerInfoToInternal(app(), pl);
        ItemsCardViewActivity a = open(AppDriver.launch());
        assertEquals("100 Coins", label(a, 2));
        row(a, 2).performClick();
        Button buy = ShadowDialog.getLatestDialog().findViewById(R.id.buttonPositive);
        assertEquals("100", buy.getText().toString());
        buy.performClick();
        AppDriver.idle();
        assertEquals("FREE", label(a, 2));
        // Once row 2 is bought, each of the three rows has two children in its image layout.
        for (int i = 0; i < 3; i++)
            assertEquals(2, ((ViewGroup) row(a, i).findViewById(R.id.layItemImage)).getChildCount());
        coins(a, 50);
        // A relaunch reads both the open item and the 50 coins back from storage.
        a = open(AppDriver.launch());
        assertEquals("FREE", label(a, 2));
        coins(a, 50);
        row(a, 2).performClick();
        started(a, GameActivity.class);
    }

    @Test // shop opens taking nothing; unpaid pack, video 50, share 300 once
    public void shopFreeCoinsAndUnpaidPack() {
        Pack p = mix();
        // A cost of 1000 keeps row 2 out of reach, so the shop opens while the balance stays at 0.
        p.getItems().get(2).setCost(1000);
        save(p);
        ItemsCardViewActivity a = open(AppDriver.launch());
        Dialog shop = shop(a);
        assertEquals("1000 Coins", label(a, 2));
        coins(a, 0);
        // oneCoinShop closes the shop and pays nothing here.
        tap(shop, R.id.oneCoinShop);
        assertFalse(shop.isShowing());
        coins(a, 0);
        shop = shop(a);
        // The free coins option pays 50 and sharing pays 300, for 350 in all; after a share, a new
        // shop hides the share row.
        tap(shop, R.id.freeCoinsShop);
        coins(a, 50);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.layShareFacebookShop).getVisibility());
        tap(shop, R.id.layShareFacebookShop);
        assertFalse(shop.isShowing());
        coins(a, 350);
        assertEquals(View.GONE, shop(a).findViewById(R.id.layShareFacebookShop).getVisibility());
    }

    @Test // a finished item's share icon sends its CURRENT drawing to ShareToFacebookActivity
    public void shareFinishedItem() {
        Pack p = mix();
        Pack.Item it = p.getItems().get(0);
        it.setFinished(true);
        // Adds a cell with a distinct colour to drawing 0 of finished item 0, so the shared
        // drawing can be told apart.
        Pack.Cell c = new Pack.Cell();
        c.setColour(-16711936);
        it.getItemDrawings().get(0).getCells().add(c);
        save(p);
        ItemsCardViewActivity a = open(AppDriver.launch());
        row(a, 0).findViewById(R.id.imgShareToFriends).performClick();
        Pack.Drawing d = (Pack.Drawing) started(a, ShareToFacebookActivity.class).getSerializableExtra("drawing_to_share");
        assertEquals(Pack.DRAWING_TYPE.CURRENT, d.getDrawingType());
        assertEquals(-16711936, d.getCells().get(0).getColour());
    }

    @Test // Paid store answers: each coin pack pays its coins, the last three also set ads-free
    public void paidPacksPayCoinsAndAdsFree() {
        Pack p = mix();
        // A cost of 100000 keeps row 2 locked through every purchase, so each pass can open the
        // shop again.
        p.getItems().get(2).setCost(100000);
        save(p);
        ItemsCardViewActivity a = open(AppDriver.launch());
        a.mHelper.setAnswersPaid(true);
        int[] ids = {R.id.oneCoinShop, R.id.twoCoinsShop, R.id.threeCoinsShop, R.id.fourCoinsShop};
        int[] pay = {800, 4500, 9500, 20000};
        int total = 0;
        for (int i = 0; i < 4; i++) {
            // Ads-free is reset before each purchase, so the check shows the flag comes from that
            // pack: false for the first, true for the other three.
            GamePreferences.saveIsAdsFree(app(), false);
            Dialog shop = shop(a);
            tap(shop, ids[i]);
            assertFalse(shop.isShowing());
            // The balance adds up: 800, 5300, 14800 and then 34800.
            coins(a, total += pay[i]);
            assertEquals(i > 0, GamePreferences.restoreIsAdsFree(app()));
        }
    }
}
