/*
 * Checks the route preview opened from the start screen. The header's column titles change with
 * the group's app type. A location's name is shown only on its first point, with --- on the points
 * after it. A location with no points is left out. The Pic column reads Yes when a point names a
 * picture file, and only a Yes row opens the picture screen.
 */
package com.fenvefen.android.routebuilder;

import static com.fenvefen.android.routebuilder.TestUtil.loc;
import static com.fenvefen.android.routebuilder.TestUtil.pt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvefen.android.routebuilder.Preview.PreviewActivity3;
import com.fenvefen.android.routebuilder.Preview.PreviewShowPicActivity;
import com.fenvefen.android.routebuilder.dto.RouteLoc;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 15: the route preview and its picture screen. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Rule
    public TestUtil.FreshDatabase database = new TestUtil.FreshDatabase();

    /** Opens the preview from the start screen, as a user does. */
    private static PreviewActivity3 preview() {
        // Pausing the start screen runs its save, as leaving it would, before Preview is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().pause().get();
        TestUtil.viewWithText(main.getWindow().getDecorView(), "Preview").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PreviewActivity3.class, next).setup().get();
    }

    private static String cell(ListView lv, int row, int id) {
        // Reads a cell from a row that is currently laid out; getChildAt counts only visible rows,
        // so this works here because each list is short enough to show in full.
        return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsEachPointWithRepeatsAsDashesAndATapOnYesShowsThePicture() throws Exception {
        TestUtil.group("Plant", "G", 0, "13.3");
        RouteLoc pump = loc("Pump", 1, null);
        pt(pump, "In", 1, "Point_1");
        pt(pump, "Out", 2, null);
        pt(loc("Fan", 2, null), "Hub", 1, null);
        TestUtil.image(new File(TestUtil.picturesDir(), "Point_1"));

        PreviewActivity3 preview = preview();
        String header = ((TextView) preview.findViewById(R.id.TextHeader)).getText().toString();
        // With app type 0, the columns read Location and Rec. The widths 3, 20 and 20 are
        // left-aligned, and Pic is right-aligned in 24.
        assertEquals(String.format("%-3s %-20s %-20s %24s", "#", "Location", "Rec", "Pic"), header);
        ListView lv = preview.findViewById(R.id.listView);
        // Pump's second point shows --- instead of the location name, and only In, whose picture
        // file exists, shows Yes.
        String[][] rows = {{"1", "Pump", "In", "Yes"}, {"2", "---", "Out", "No"}, {"3", "Fan", "Hub", "No"}};
        assertEquals(rows.length, lv.getCount());
        int[] cells = {R.id.list_item_rownum, R.id.list_item_location, R.id.list_item_point_description,
                R.id.list_item_point_pic_status};
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < cells.length; c++) {
                assertEquals(rows[r][c], cell(lv, r, cells[c]));
            }
        }

        shadowOf(lv).performItemClick(0);
        Intent next = shadowOf(preview).getNextStartedActivity();
        // The tapped row passes its picture file name under "PictureLoc", and the picture screen
        // is titled with the point's name.
        assertEquals("Point_1", next.getStringExtra("PictureLoc"));
        PreviewShowPicActivity pic = Robolectric.buildActivity(PreviewShowPicActivity.class, next).setup().get();
        assertEquals("In", pic.getTitle().toString());
        View content = ((android.view.ViewGroup) pic.findViewById(android.R.id.content)).getChildAt(0);
        // The picture screen's content view is the ImageView itself, and it must have a drawable
        // loaded from the file.
        assertNotNull(((ImageView) content).getDrawable());
    }

    @Test
    public void bearingHeadersALocationWithoutPointsLeftOutAndANoRowOpensNothing() {
        TestUtil.group("Plant", "G", 1, "13.3"); // Bearing
        loc("Empty", 1, null);
        pt(loc("Motor", 2, null), "DE", 1, null);

        PreviewActivity3 preview = preview();
        String header = ((TextView) preview.findViewById(R.id.TextHeader)).getText().toString();
        // With app type 1, the columns read Machine and Point instead.
        assertEquals(String.format("%-3s %-20s %-20s %24s", "#", "Machine", "Point", "Pic"), header);
        ListView lv = preview.findViewById(R.id.listView);
        // Empty has no points, so it produces no row; Motor's single point is the only row.
        assertEquals(1, lv.getCount());
        assertEquals("Motor", cell(lv, 0, R.id.list_item_location));

        shadowOf(lv).performItemClick(0);
        // Tapping a row with No starts no activity.
        assertNull(shadowOf(preview).getNextStartedActivity());
    }
}
