/*
 * Shows the downloaded gallery drawings in a two-column grid. It uses the saved DOWNLOADS pack
 * when that file exists, and otherwise an empty pack titled "Downloaded". The coin counter is read
 * from the saved player. Back opens the gallery and closes this screen.
 */
package com.fenrovex.pixasso.cardViewDownloads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenrovex.pixasso.R;
import com.fenrovex.pixasso.UsersDrawingsActivity;
import com.fenrovex.pixasso.pixelClass.FilesHelper;
import com.fenrovex.pixasso.pixelClass.Pack;
import com.robinhood.ticker.TickerView;

/**
 * The drawings downloaded from the gallery, to play, share or delete.
 */
public class ItemsDownloadsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items);

        // The empty pack is the fallback before anything has been downloaded, so the adapter
        // always receives a pack with an item list.
        Pack downloadsPack = new Pack();
        downloadsPack.setPackName("Downloaded");
        // Only the normal-mode downloads file name is checked; the easy-mode name is never used
        // here.
        if (FilesHelper.isInternalFileExist(this, FilesHelper.getPackNameByType(FilesHelper.PACK_TYPE.DOWNLOADS, false)))
            downloadsPack = FilesHelper.readPackFromInternal(this, FilesHelper.PACK_TYPE.DOWNLOADS, false);

        ((TextView) findViewById(R.id.txtPackTitle)).setText(downloadsPack.getName());
        TickerView txtItemsMoney = (TickerView) findViewById(R.id.txtItemsMoney);
        txtItemsMoney.setText(Integer.toString(FilesHelper.readPlayerInfoFromInternal(this).getCoins()));

        RecyclerView recyclerItems = (RecyclerView) findViewById(R.id.recyclerItems);
        recyclerItems.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerItems.setAdapter(new ItemsDownloadsAdapter(this, downloadsPack, txtItemsMoney));
    }

    @Override
    public void onBackPressed() {
        // Back goes to the gallery by a new intent rather than the previous screen. finish keeps
        // this screen from staying in the stack.
        startActivity(new Intent(this, UsersDrawingsActivity.class));
        finish();
    }
}
