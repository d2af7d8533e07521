/*
 * Robolectric tests of dbPlant's queries, each against a fresh database seeded through TestUtil's
 * loc and pt helpers, which insert rows and return them. They pin down insert ids, the preview's
 * numbering and placeholder rows, and the route order of pictures and of locations that have
 * points. They also check the cascade when a location is deleted, and ApplicationType lookup by
 * description and by id.
 */
package com.fenvefen.android.routebuilder;

import static com.fenvefen.android.routebuilder.TestUtil.db;
import static com.fenvefen.android.routebuilder.TestUtil.loc;
import static com.fenvefen.android.routebuilder.TestUtil.pt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvefen.android.routebuilder.dto.ApplicationType;
import com.fenvefen.android.routebuilder.dto.Preview;
import com.fenvefen.android.routebuilder.dto.RouteLoc;
import com.fenvefen.android.routebuilder.dto.RoutePt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the rules of dbPlant that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Rule
    public TestUtil.FreshDatabase database = new TestUtil.FreshDatabase();

    @Test
    public void insertsReturnTheNewRowWithItsId() {
        RouteLoc a = loc("A", 1, null);
        RouteLoc b = loc("B", 2, null);
        assertEquals("B", b.getLOC_NAME());
        // Ids come from the database, so two inserts must get different ones.
        assertTrue(b.getLoc_ID() != a.getLoc_ID());
        assertEquals("B", db().GetRouteLocRecord(b.getLoc_ID()).getLOC_NAME());

        RoutePt p = pt(b, "P", 4, "Point_9");
        // The point's PT_LOC_ID is the location id as text, as dbCursorWrapper reads it.
        assertEquals(Integer.toString(b.getLoc_ID()), p.getPT_LOC_ID());
        assertEquals(4, p.getPT_IDX());
        assertEquals("Point_9", db().GetRoutePtRecord(p.getPT_ID()).getPT_PIC_FN());
    }

    @Test
    public void previewNumbersRowsAcrossLocationsWithPlaceholders() {
        RouteLoc a = loc("A", 1, null);
        pt(a, "P2", 2, null);
        pt(a, "P1", 1, "Point_1");
        loc("B", 2, "Location_2");
        pt(loc("C", 3, null), "Q1", 1, null);

        List<Preview> rows = db().GetPreview();
        // A's points were inserted out of order, so the preview must sort them by PT_IDX. B, which
        // has no points, still gets a row, and "------" stands for a location name repeated from
        // the row above or for a missing point.
        String[][] expected = {{"1", "A", "P1", "Yes"}, {"2", "------", "P2", "No"},
                {"3", "B", "------", "No"}, {"4", "C", "Q1", "No"}};
        assertEquals(expected.length, rows.size());
        for (int i = 0; i < expected.length; i++) {
            Preview r = rows.get(i);
            assertEquals(Arrays.asList(expected[i]),
                    Arrays.asList(r.getRowNum(), r.getLocationName(), r.getPointDescription(), r.getThereAPic()));
        }
        // ThereAPic speaks only for the point, so B's own photo shows up only in
        // IsThereAPicForLocation.
        assertTrue(rows.get(2).IsThereAPicForLocation);
    }

    @Test
    public void picturesAndLocationsWithPointsFollowTheRouteOrder() {
        RouteLoc b = loc("B", 2, "Location_B");
        pt(b, "Q1", 1, "Point_Q1");
        RouteLoc a = loc("A", 1, "Location_A");
        pt(a, "P2", 2, "Point_P2");
        pt(a, "P1", 1, null);
        loc("Empty", 3, "Location_E");

        List<String> pictures = new ArrayList<>();
        for (Preview p : db().GetPictures()) pictures.add(p.getPicLocation());
        // Pictures follow LOC_IDX and then PT_IDX whatever the insert order. Each location's photo
        // comes before its points' photos, P1's null file name is skipped, and Empty's photo is
        // listed although it has no points.
        assertEquals(Arrays.asList("Location_A", "Point_P2", "Location_B", "Point_Q1", "Location_E"), pictures);

        List<Preview> rows = db().getRouteLocsThatHavePoints();
        // Empty has no points, so there are only three rows: one per point, in route order, each
        // carrying its location's name, id and photo.
        assertEquals(3, rows.size());
        assertEquals(Arrays.asList("A", "A", "B"),
                Arrays.asList(rows.get(0).LocationName, rows.get(1).LocationName, rows.get(2).LocationName));
        assertEquals(Arrays.asList("P1", "P2", "Q1"), Arrays.asList(rows.get(0).PointDescription,
                rows.get(1).PointDescription, rows.get(2).PointDescription));
        assertEquals(a.getLoc_ID(), rows.get(0).Loc_ID);
        assertEquals("No", rows.get(0).getThereAPic());
        assertEquals("Point_P2", rows.get(1).PointPicLocation);
        assertEquals("Location_B", rows.get(2).LocationPicLocation);
        // RowNum counts rows across locations, so B's first point is row 3.
        assertEquals("3", rows.get(2).getRowNum());
    }

    @Test
    public void deletingALocationRemovesItsPointsAndReturnsTheirPictureNames() {
        RouteLoc a = loc("A", 1, "Location_A");
        pt(a, "P1", 1, "Point_1");
        pt(a, "P2", 2, null);
        RoutePt other = pt(loc("B", 2, null), "Q1", 1, "Point_Q");

        // The returned names are the location's picture followed by its points' pictures, with
        // P2's null left out; B's point survives the delete.
        assertEquals(Arrays.asList("Location_A", "Point_1"), db().DeleteRouteLocRecAndPoints(a));
        assertNull(db().GetRouteLocRecord(a.getLoc_ID()));
        assertEquals(0, db().getRoutePtsByRouteLocID(a.getLoc_ID()).size());
        assertEquals(other.getPT_ID(), db().getRoutePts().get(0).getPT_ID());
    }

    @Test
    public void anApplicationTypeIsFoundByItsDescWithItsDatesKept() {
        ApplicationType at = new ApplicationType();
        at.setDESC("Bearing");
        // Both times are whole seconds because the stored yyyy-MM-dd HH:mm:ss text drops
        // milliseconds, and the equality checks below would otherwise fail.
        Date created = new Date(1700000000000L);
        Date updated = new Date(1700000360000L);
        at.setCREATED(created);
        at.setUPDATED(updated);
        db().InsertApplicationTypeRec(at);

        ApplicationType found = db().GetApplicationTypeRecord("Bearing");
        assertEquals("Bearing", found.getDESC());
        assertEquals(created, found.getCREATED());
        assertEquals(updated, found.getUPDATED());
        assertEquals("Bearing", db().GetApplicationTypeRecord(found.getAPP_TYPE_ID()).getDESC());
        // An unknown description returns null rather than an empty object.
        assertNull(db().GetApplicationTypeRecord("Route"));
    }
}
