package com.fenrovex.pixasso;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        Activity main = AppDriver.launch();
        assertTrue(main instanceof MainActivity);
        RecyclerView list = main.findViewById(R.id.recyclerPacks);
        assertEquals(8, list.getAdapter().getItemCount());
        TextView title = AppDriver.row(list, 0).findViewById(R.id.title);
        assertEquals("Mix", title.getText().toString());
        AppDriver.row(list, 0).findViewById(R.id.imgPlay).performClick();
        Activity items = AppDriver.next(main);
        RecyclerView grid = items.findViewById(R.id.recyclerItems);
        AppDriver.row(grid, 0).findViewById(R.id.cardItem).performClick();
        Activity game = AppDriver.next(items);
        assertTrue(game instanceof GameActivity);
    }
}
