package com.ixverio.mobile.android_pos_v12.addons.Dashboard;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixverio.mobile.android_pos_v12.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void opensWithItsTilesAndTitles() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        assertNotNull(dashboard.getSupportActionBar());
        RecyclerView tiles = dashboard.findViewById(R.id.rview);
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1080, 2400);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            titles.add(((TextView) tiles.getChildAt(i).findViewById(R.id.header)).getText().toString());
            assertNotNull(((android.widget.ImageView) tiles.getChildAt(i).findViewById(R.id.dash_image)).getDrawable());
        }
        assertEquals(Arrays.asList("Customer", "Products", "Orders", "Session", "Printer", "Language"), titles);
    }
}
