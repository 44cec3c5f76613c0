/*
 * Drives the wallpaper screen under Robolectric in one test. It waits for the grid's thumbnails,
 * clicks the second one, and checks the preview dialog's image. It then checks that the set button
 * shows the confirmation toast and sets the matching drawable as wallpaper.
 */
package com.obbetra.pensieriparolemadreteresa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SfondiActivityTest {

    @Test
    public void gridShowsThumbnailsAndSetsTheWallpaper() {
        SfondiActivity activity = Robolectric.setupActivity(SfondiActivity.class);
        GridView grid = activity.findViewById(R.id.grid_sfondi);
        assertEquals(3, grid.getChildCount());
        // Waits on the image of the third and last child, so the thumbnails are loaded before the
        // grid is clicked.
        OnlineActivityTest.idleUntil(() -> ((ImageView) grid.getChildAt(2).findViewById(R.id.img)).getDrawable() != null);

        // Position 1 is the second item, so the wallpaper expected below is sfondo_2.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) preview.findViewById(R.id.sfondo)).getDrawable());
        preview.findViewById(R.id.set_sfondo).performClick();
        assertEquals(activity.getString(R.string.sfondo_settato), ShadowToast.getTextOfLatestToast());
        assertTrue(WallpaperManager.getInstance(activity).hasResourceWallpaper(R.drawable.sfondo_2));
    }
}
