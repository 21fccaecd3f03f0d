package com.fenrovex.pixasso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.fenrovex.pixasso.cardViewFreeDrawingItems.ItemsFreeDrawCardViewActivity;
import com.fenrovex.pixasso.cardViewPackage.PackageAdapter;
import com.fenrovex.pixasso.customDialogs.DialogDailyRewards;
import com.fenrovex.pixasso.pixelClass.FilesHelper;
import com.fenrovex.pixasso.pixelClass.Player;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.robinhood.ticker.TickerView;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Start screen: the coins, the packs list with the ad row at position 1, easy mode, the ways to
 * free drawing and the gallery, and the daily reward.
 */
public class MainActivity extends Activity {

    private static final FilesHelper.PACK_TYPE[] PACKS_AFTER_AD = {FilesHelper.PACK_TYPE.CHRISTMAS,
            FilesHelper.PACK_TYPE.VEHICLES, FilesHelper.PACK_TYPE.ANIMALS, FilesHelper.PACK_TYPE.SPACE,
            FilesHelper.PACK_TYPE.SWEETS, FilesHelper.PACK_TYPE.TOYS};

    Player player;
    TickerView txtMainMoney;
    RecyclerView recyclerPacks;
    ArrayList<Object> packageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        player = FilesHelper.readPlayerInfoFromInternal(this);
        txtMainMoney = (TickerView) findViewById(R.id.txtMainMoney);
        txtMainMoney.setText(Integer.toString(player.getCoins()));

        // PackageAdapter maps positions to pack types: MIX, then the ad, then the others.
        packageList.add(FilesHelper.readPackFromAsset(this, FilesHelper.PACK_TYPE.MIX, false));
        NativeExpressAdView adView = new NativeExpressAdView(this);
        adView.setAdSize(new AdSize(320, 80));
        adView.setAdUnitId("YOUR_NATIVE_AD_UNIT_ID");
        adView.loadAd(new AdRequest.Builder().build());
        packageList.add(adView);
        for (FilesHelper.PACK_TYPE type : PACKS_AFTER_AD)
            packageList.add(FilesHelper.readPackFromAsset(this, type, false));

        recyclerPacks = (RecyclerView) findViewById(R.id.recyclerPacks);
        recyclerPacks.setLayoutManager(new LinearLayoutManager(this));
        recyclerPacks.setAdapter(new PackageAdapter(this, packageList, player, txtMainMoney, false));

        // The adapter keeps the mode it was made with, so a new one is made on each change.
        Switch switchEasyMode = (Switch) findViewById(R.id.switchEasyMode);
        switchEasyMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                recyclerPacks.setAdapter(new PackageAdapter(MainActivity.this, packageList, player, txtMainMoney, isChecked));
            }
        });

        showDailyReward();
    }

    /**
     * Today's place in the five-day streak, or 0 when today's reward is already collected. The
     * day after a reward continues the streak, wrapping after day 5; a missed day starts it again.
     */
    static int rewardDayInRow(long lastRewardDay, int lastDaysInRow, long today) {
        if (lastRewardDay == today)
            return 0;
        if (lastRewardDay == today - 1)
            return lastDaysInRow % 5 + 1;
        return 1;
    }

    private void showDailyReward() {
        long now = System.currentTimeMillis();
        final long today = TimeUnit.MILLISECONDS.toDays(now + TimeZone.getDefault().getOffset(now));
        final int daysInRow = rewardDayInRow(GamePreferences.restoreLastRewardDay(this),
                GamePreferences.restoreRewardDaysInRow(this), today);
        if (daysInRow == 0)
            return;
        DialogDailyRewards dialogDailyRewards = new DialogDailyRewards();
        dialogDailyRewards.showDialog(this, daysInRow);
        dialogDailyRewards.setOnCollectRewardListener(new DialogDailyRewards.OnCollectRewardListener() {
            @Override
            public void onCollectReward() {
                player.setCoins(player.getCoins() + 10 * daysInRow);
                FilesHelper.writePlayerInfoToInternal(MainActivity.this, player);
                txtMainMoney.setText(Integer.toString(player.getCoins()));
                GamePreferences.saveDailyReward(MainActivity.this, today, daysInRow);
            }
        });
    }

    //Called only from layout
    public void onFreeDrawClick(View v) {
        startActivity(new Intent(this, ItemsFreeDrawCardViewActivity.class));
        finish();
    }

    //Called only from layout
    public void onGalleryClick(View v) {
        startActivity(new Intent(this, UsersDrawingsActivity.class));
        finish();
    }
}
