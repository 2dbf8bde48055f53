/*
 * Robolectric test of TileListActivity. It adds a tile source whose URL template holds {z}, {x}
 * and {y}, and checks it is stored as a [name, url] pair. It then tries a URL without {y} and
 * checks the list still has one entry and an error toast was shown.
 */
package com.app.rtt.deivcefragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.app.rtt.viewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TileListActivityTest {

    @Test
    public void addsSourceAndRefusesUrlWithoutPlaceholders() {
        var activity = Robolectric.buildActivity(TileListActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.tile_name_edit), url = activity.findViewById(R.id.tile_url_edit);
        name.setText("Topo");
        url.setText("https://tiles.example/{z}/{x}/{y}.png");
        activity.findViewById(R.id.tile_add_button).performClick();
        var tiles = TileListActivity.getUserTiles(activity);
        assertEquals(1, tiles.size());
        // The stored entry keeps the name and the template exactly as typed.
        assertArrayEquals(new String[]{"Topo", "https://tiles.example/{z}/{x}/{y}.png"}, tiles.get(0));

        name.setText("Bad");
        url.setText("https://tiles.example/{z}/{x}.png");
        activity.findViewById(R.id.tile_add_button).performClick();
        // The refused source must not be added, and the toast must carry the tilelist_url_error
        // text.
        assertEquals(1, TileListActivity.getUserTiles(activity).size());
        assertEquals(activity.getString(R.string.tilelist_url_error), ShadowToast.getTextOfLatestToast());
    }
}
