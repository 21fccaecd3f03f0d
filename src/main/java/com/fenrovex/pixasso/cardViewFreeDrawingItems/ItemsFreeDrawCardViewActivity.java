/*
 * Shows the player's free drawings in a two-column grid. It loads the saved FREE_DRAW pack from
 * internal storage when one exists, and otherwise the pack shipped in the assets. The coin counter
 * is read from the saved player file. Back opens the start screen and closes this one.
 */
package com.fenrovex.pixasso.cardViewFreeDrawingItems;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenrovex.pixasso.MainActivity;
import com.fenrovex.pixasso.R;
import com.fenrovex.pixasso.pixelClass.FilesHelper;
import com.fenrovex.pixasso.pixelClass.Pack;
import com.robinhood.ticker.TickerView;

/**
 * The player's free drawings, with the "new drawing" tile last.
 */
public class ItemsFreeDrawCardViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items);

        // The asset holds only the empty "new drawing" tile.
        Pack freeDrawPack;
        // Once the internal file has been written, it takes priority over the asset, so saved
        // drawings survive restarts. Without it, the player starts from the asset's content.
        if (FilesHelper.isInternalFileExist(this, FilesHelper.getPackNameByType(FilesHelper.PACK_TYPE.FREE_DRAW, false)))
            freeDrawPack = FilesHelper.readPackFromInternal(this, FilesHelper.PACK_TYPE.FREE_DRAW, false);
        else
            freeDrawPack = FilesHelper.readPackFromAsset(this, FilesHelper.PACK_TYPE.FREE_DRAW, false);

        ((TextView) findViewById(R.id.txtPackTitle)).setText(freeDrawPack.getName());
        TickerView txtItemsMoney = (TickerView) findViewById(R.id.txtItemsMoney);
        // When no player file exists, the read returns a new Player, so the counter shows a new
        // player's coins.
        txtItemsMoney.setText(Integer.toString(FilesHelper.readPlayerInfoFromInternal(this).getCoins()));

        RecyclerView recyclerItems = (RecyclerView) findViewById(R.id.recyclerItems);
        recyclerItems.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerItems.setAdapter(new ItemsFreeDrawingAdapter(this, freeDrawPack, txtItemsMoney));
    }

    @Override
    public void onBackPressed() {
        // Back always opens the start screen by a new intent. finish removes this screen so back
        // cannot return to it.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
