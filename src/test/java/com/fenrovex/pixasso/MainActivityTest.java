/*
 * Robolectric tests for the main screen: the coin ticker, the pack list and its ad row, opening a
 * pack into ItemsCardViewActivity, and the daily reward dialog and its streak rule. Adapter
 * position 1 holds an ad, so NAMES has null there and pack positions after it map to PACK_TYPE at
 * position minus one. The open helper checks the progress dialog, the finishing main activity and
 * the intent extras on every row tap, and returns the intent so tests can read which pack copy was
 * sent.
 */
package com.fenrovex.pixasso;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovex.pixasso.cardViewItems.ItemsCardViewActivity;
import com.fenrovex.pixasso.pixelClass.FilesHelper;
import com.fenrovex.pixasso.pixelClass.FilesHelper.PACK_TYPE;
import com.fenrovex.pixasso.pixelClass.Pack;
import com.fenrovex.pixasso.pixelClass.Player;
import com.google.android.gms.ads.NativeExpressAdView;
import com.robinhood.ticker.TickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String[] NAMES = {"Mix", null, "Christmas", "Vehicles", "Animals", "Space", "Sweets", "Toys"};
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerPacks);
    }

    private static String coins(Activity a) {
        return ((TickerView) a.findViewById(R.id.txtMainMoney)).getText();
    }

    /**
     * Returns the resource id that the ImageView's drawable was created from, as recorded by its
     * Robolectric shadow.
     */
    private static int res(Dialog d, int id) {
        return shadowOf(((ImageView) d.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Saves the asset pack under a new name in the normal or easy slot, so the name tells which
     * copy a row opened.
     */
    private void save(PACK_TYPE t, boolean easy, String name) {
        Pack p = FilesHelper.readPackFromAsset(ctx, t, false);
        p.setPackName(name);
        FilesHelper.writePackToInternal(ctx, p, t, easy);
    }

    private Intent open(int pos, int view, boolean easy) {
        Activity a = AppDriver.launch();
        if (easy)
            a.findViewById(R.id.switchEasyMode).performClick();
        AppDriver.row(list(a), pos).findViewById(view).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // A ProgressDialog shows while the pack loads and must be gone once the items screen has
        // started.
        assertTrue(d instanceof ProgressDialog && d.isShowing());
        Activity items = AppDriver.next(a);
        assertFalse(d.isShowing());
        assertTrue(a.isFinishing() && items instanceof ItemsCardViewActivity);
        Intent i = items.getIntent();
        // The default is the opposite of easy, so a missing extra fails the check.
        assertEquals(easy, i.getBooleanExtra("easy_mode", !easy));
        // Position 0 maps to values()[0] and later positions to values()[pos - 1]; position 3
        // expects values()[2].
        assertEquals(PACK_TYPE.values()[pos == 0 ? 0 : pos - 1], i.getSerializableExtra("pack_type"));
        return i;
    }

    private static String name(Intent i) {
        return i.<Pack>getParcelableExtra("pack_info").getName();
    }

    @Test // coins, the seven packs with names, counts and thumbnails, the ad at position 1
    public void startShowsCoinsAndPacks() {
        Player p = new Player();
        p.setCoins(25);
        FilesHelper.writePlayerInfoToInternal(ctx, p);
        Activity a = AppDriver.launch();
        assertEquals("25", coins(a));
        RecyclerView l = list(a);
        // Eight adapter rows: seven packs and the ad.
        assertEquals(8, l.getAdapter().getItemCount());
        assertTrue(((ViewGroup) AppDriver.row(l, 1)).getChildAt(0) instanceof NativeExpressAdView);
        for (int i = 0; i < 8; i++) {
            if (i == 1)
                continue;
            View r = AppDriver.row(l, i);
            assertEquals(NAMES[i], ((TextView) r.findViewById(R.id.title)).getText().toString());
            assertEquals("3 Items", ((TextView) r.findViewById(R.id.count)).getText().toString());
            assertNotNull(((ImageView) r.findViewById(R.id.imgItemPack)).getDrawable());
        }
    }

    @Test // each row opens its pack, the saved copy first, easy mode apart
    public void packRowOpensPack() {
        for (int i = 0; i < 8; i++)
            if (i != 1)
                assertEquals(NAMES[i], name(open(i, R.id.imgItemPack, false)));
        // A saved normal copy is used in place of the asset, while easy mode still gets the asset
        // until an easy copy is saved. Each mode then reads its own copy, whichever of the three
        // row views is tapped.
        save(PACK_TYPE.VEHICLES, false, "Saved");
        assertEquals("Saved", name(open(3, R.id.linearLayoutText, false)));
        assertEquals("Vehicles", name(open(3, R.id.imgPlay, true)));
        save(PACK_TYPE.VEHICLES, true, "Easy");
        assertEquals("Easy", name(open(3, R.id.imgItemPack, true)));
        assertEquals("Saved", name(open(3, R.id.imgPlay, false)));
    }

    @Test // first start shows day 1, Collect pays 10 coins, saved and shown, once a day
    public void dailyRewardOncePerDay() {
        Activity a = AppDriver.launch();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(R.drawable.ic_day_open, res(d, R.id.imgDay1));
        d.findViewById(R.id.btnCollectReward).performClick();
        assertEquals(R.drawable.ic_check, res(d, R.id.imgDay1));
        assertEquals(R.drawable.ic_day_open, res(d, R.id.imgDay2));
        // Moving the clock 900 ms lets the dialog close after Collect; by then the ticker shows
        // the 10 coins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(d.isShowing());
        assertEquals("10", coins(a));
        Activity b = AppDriver.launch();
        // A second launch on the same day creates no new dialog, so the latest dialog is still the
        // first one.
        assertSame(d, ShadowDialog.getLatestDialog());
        assertEquals("10", coins(b));
        assertEquals(10, FilesHelper.readPlayerInfoFromInternal(ctx).getCoins());
    }

    @Test // a streak from yesterday shows day 3 with days 1-2 checked and pays 30
    public void dailyRewardContinuesStreak() {
        long now = System.currentTimeMillis();
        // Stores yesterday as a local day number (epoch millis plus the zone offset, converted to
        // days, minus one) with a two-day streak, so this launch is day 3.
        GamePreferences.saveDailyReward(ctx, TimeUnit.MILLISECONDS.toDays(now + TimeZone.getDefault().getOffset(now)) - 1, 2);
        Activity a = AppDriver.launch();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(R.drawable.ic_check, res(d, R.id.imgDay2));
        assertEquals(R.drawable.ic_day_open, res(d, R.id.imgDay3));
        d.findViewById(R.id.btnCollectReward).performClick();
        assertEquals(R.drawable.ic_check, res(d, R.id.imgDay3));
        assertEquals("30", coins(a));
    }

    @Test // streak rule: same day, next day, missed day, wrap after day 5
    public void rewardDayInRowEdges() {
        // As the assertions read, the arguments are the last day, its streak and today. The same
        // day gives 0, the next day gives streak + 1, a gap gives 1, day 5 wraps to 1, and -1 with
        // 0 gives 1.
        assertEquals(0, MainActivity.rewardDayInRow(100, 3, 100));
        assertEquals(4, MainActivity.rewardDayInRow(99, 3, 100));
        assertEquals(1, MainActivity.rewardDayInRow(98, 3, 100));
        assertEquals(1, MainActivity.rewardDayInRow(99, 5, 100));
        assertEquals(1, MainActivity.rewardDayInRow(-1, 0, 100));
    }
}
