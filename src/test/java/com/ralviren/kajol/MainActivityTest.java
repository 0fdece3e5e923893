package com.ralviren.kajol;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.ralviren.kajol.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @Test
    public void feedShowsEveryWallpaper() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        TestServer.idleUntil(() -> grid.getAdapter() != null);
        assertEquals(6, grid.getAdapter().getItemCount());
    }
}
