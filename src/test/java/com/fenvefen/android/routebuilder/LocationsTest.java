/*
 * Robolectric tests that drive the location screens: the list, the two-pane layout, adding with a
 * uniqueness check and a camera photo, editing in the pager, deleting through the context menu,
 * and drag-and-drop reordering. Each test starts from a fresh database, seeds rows with TestUtil's
 * loc and pt helpers, and builds the activity through its lifecycle with setup(). It then acts on
 * views or menu items and checks both the views and what dbPlant now returns. Robolectric does not
 * launch started activities, so a test reads getNextStartedActivity and builds the next screen
 * from that intent itself.
 */
package com.fenvefen.android.routebuilder;

import static com.fenvefen.android.routebuilder.TestUtil.db;
import static com.fenvefen.android.routebuilder.TestUtil.loc;
import static com.fenvefen.android.routebuilder.TestUtil.pt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvefen.android.routebuilder.MD1.MD1AddLocationActivity;
import com.fenvefen.android.routebuilder.MD1.MD1Fragment;
import com.fenvefen.android.routebuilder.MD1.MD1ListActivity;
import com.fenvefen.android.routebuilder.MD1.MD1PagerActivity;
import com.fenvefen.android.routebuilder.MD1.MD1ReorderActivity;
import com.fenvefen.android.routebuilder.MD2.MD2ListActivity;
import com.fenvefen.android.routebuilder.dto.RouteLoc;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 to 8: the locations list, add, edit, delete and reorder. */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

    @Rule
    public TestUtil.FreshDatabase database = new TestUtil.FreshDatabase();

    /**
     * Reads the text of the TextView with this id under root; used for the header and for the
     * detail pane's location field.
     */
    private static String name(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsLocationsInOrderAndATapOpensThePagerOnThatLocation() {
        // A is inserted first but has LOC_IDX 2, so the list must order rows by index, not by id
        // or insert order.
        loc("A", 2, null);
        RouteLoc b = loc("B", 1, null);
        MD1ListActivity list = Robolectric.buildActivity(MD1ListActivity.class).setup().get();
        assertEquals("Locations", list.getTitle().toString());
        assertEquals("Locations", name(list.getWindow().getDecorView(), R.id.TextHeader));
        ListView lv = list.findViewById(R.id.listView);
        assertEquals("B", lv.getItemAtPosition(0));
        assertEquals("A", lv.getItemAtPosition(1));

        // Tapping row 0 (B) starts the pager with B's id; the pager's current page index is then
        // mapped back through getRouteLocs to check that the page shows B.
        shadowOf(lv).performItemClick(0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MD1PagerActivity.class.getName(), next.getComponent().getClassName());
        MD1PagerActivity pager = Robolectric.buildActivity(MD1PagerActivity.class, next).setup().get();
        ViewPager vp = pager.findViewById(R.id.activity_crime_pager_view_pager);
        assertEquals(b.getLoc_ID(), db().getRouteLocs().get(vp.getCurrentItem()).getLoc_ID());
        // The pager's title is the current location's name.
        assertEquals("B", pager.getTitle().toString());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void inTwoPanesATapShowsTheLocationBesideTheList() {
        loc("A", 1, null);
        loc("B", 2, null);
        MD1ListActivity list = Robolectric.buildActivity(MD1ListActivity.class).setup().get();
        shadowOf((ListView) list.findViewById(R.id.listView)).performItemClick(1);
        // Idling the main looper lets the committed fragment transaction run before the fragment
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment detail = list.getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container);
        assertTrue(detail instanceof MD1Fragment);
        assertEquals("B", name(detail.getView(), R.id.editTextLocation));
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void addRefusesAnExistingNameAndInsertsANewOneOnBack() {
        // The group's 13.3 format is what limits the name field to 13 characters below.
        TestUtil.group("Plant", "G", 0, "13.3");
        loc("Pump", 1, null);
        TestUtil.cameraApp();
        MD1ListActivity list = Robolectric.buildActivity(MD1ListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.menu_item_add);
        Intent next = shadowOf(list).getNextStartedActivity();
        MD1AddLocationActivity add = Robolectric.buildActivity(MD1AddLocationActivity.class, next).setup().get();

        EditText name = add.findViewById(R.id.editTextLocation);
        name.setText("ABCDEFGHIJKLMNOP");
        // Sixteen letters are typed and 13 kept; with no group the limit is 8, as the edit test
        // shows.
        assertEquals(13, name.length()); // format 13.3
        name.setText("Pump");
        // A duplicate name is caught when the camera is pressed, and back is refused too, so no
        // second Pump row is inserted.
        add.findViewById(R.id.location_camera).performClick();
        assertEquals("Not unique location", ShadowToast.getTextOfLatestToast());
        add.onBackPressed();
        assertFalse(add.isFinishing());
        assertEquals(1, db().GetRouteLocRecCount());

        // A unique name is inserted on back with LOC_IDX one past the last, here 2 after Pump's 1.
        name.setText("Fan");
        add.onBackPressed();
        assertTrue(add.isFinishing());
        RouteLoc fan = db().getRouteLocsOrderBy().get(1);
        assertEquals("Fan", fan.getLOC_NAME());
        assertEquals(2, fan.getLOC_IDX());
    }

    @Test
    public void addWithTheCameraInsertsFirstThenStoresAndShowsLocation_id() throws Exception {
        TestUtil.cameraApp();
        MD1AddLocationActivity add = Robolectric.buildActivity(MD1AddLocationActivity.class).setup().get();
        View camera = add.findViewById(R.id.location_camera);
        assertTrue(camera.isEnabled());
        ((EditText) add.findViewById(R.id.editTextLocation)).setText("Fan");
        // Pressing the camera inserts the row first, so the photo's file name can be built from
        // its id as Location_<id>.
        camera.performClick();

        int id = db().getRouteLocs().get(0).getLoc_ID();
        File photo = TestUtil.takePhoto(add);
        assertEquals("Location_" + id, photo.getName());
        assertEquals(photo.getName(), db().GetRouteLocRecord(id).getLOC_PIC_FN());
        assertNotNull(((ImageView) add.findViewById(R.id.location_photo)).getDrawable());
        ((EditText) add.findViewById(R.id.editTextLocation)).setText("Fan 2"); // edited after the photo
        add.onBackPressed();
        assertEquals(1, db().GetRouteLocRecCount());
        assertEquals("Fan 2", db().GetRouteLocRecord(id).getLOC_NAME());
        assertEquals(photo.getName(), db().GetRouteLocRecord(id).getLOC_PIC_FN());
    }

    @Test
    public void editSavesTheNameAsTypedTakesAPhotoAndOpensTheLocationsPoints() throws Exception {
        TestUtil.cameraApp();
        RouteLoc a = loc("A", 1, null);
        ActivityController<MD1PagerActivity> c = Robolectric.buildActivity(MD1PagerActivity.class,
                MD1PagerActivity.newIntent(RuntimeEnvironment.getApplication(), a.getLoc_ID())).setup();
        MD1PagerActivity pager = c.get();
        View page = pager.getSupportFragmentManager().getFragments().get(0).getView();

        ((EditText) page.findViewById(R.id.editTextLocation)).setText("Compressor");
        // Each edit is saved as typed; with no group the name is cut to 8 characters, so
        // Compressor is stored as Compress.
        assertEquals("Compress", db().GetRouteLocRecord(a.getLoc_ID()).getLOC_NAME()); // 8 with no 13.3 group

        page.findViewById(R.id.location_camera).performClick();
        File photo = TestUtil.takePhoto(pager);
        assertEquals("Location_" + a.getLoc_ID(), photo.getName());
        assertNotNull(((ImageView) page.findViewById(R.id.location_photo)).getDrawable());
        c.pause(); // the page saves the photo's name as it pauses
        assertEquals(photo.getName(), db().GetRouteLocRecord(a.getLoc_ID()).getLOC_PIC_FN());

        // The add-point button opens the points list for this location, passing its id as the
        // LocID extra.
        page.findViewById(R.id.btnAddPointRec).performClick();
        Intent next = shadowOf(pager).getNextStartedActivity();
        assertEquals(MD2ListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(a.getLoc_ID(), next.getIntExtra("LocID", 0));
    }

    @Test
    public void deleteRemovesTheLocationItsPointsAndTheirPictures() throws Exception {
        RouteLoc a = loc("A", 1, "Location_1");
        pt(a, "P1", 1, "Point_1");
        pt(a, "P2", 2, null);
        RouteLoc b = loc("B", 2, null);
        pt(b, "Q1", 1, null);
        // Real image files are written so that their deletion can be checked.
        File locPic = TestUtil.image(new File(TestUtil.picturesDir(), "Location_1"));
        File ptPic = TestUtil.image(new File(TestUtil.picturesDir(), "Point_1"));

        MD1ListActivity list = Robolectric.buildActivity(MD1ListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.listView);
        // Choosing Yes on row 0's context menu deletes A, its two points and both picture files,
        // while B and its point stay.
        TestUtil.contextMenu(lv, 0, "Yes");

        assertNull(db().GetRouteLocRecord(a.getLoc_ID()));
        assertEquals(0, db().getRoutePtsByRouteLocID(a.getLoc_ID()).size());
        assertEquals(1, db().GetRoutePtRecCount());
        assertFalse(locPic.exists());
        assertFalse(ptPic.exists());
        assertEquals(1, lv.getCount());
        assertEquals("B", lv.getItemAtPosition(0));
    }

    @Test
    public void dropPutsTheLocationOnTheRowItIsDroppedOnWhenADeleteLeftAGap() {
        RouteLoc a = loc("A", 1, null);
        pt(a, "P1", 1, null);
        loc("B", 2, null);
        loc("C", 3, null);
        loc("D", 4, null);
        MD1ListActivity list = Robolectric.buildActivity(MD1ListActivity.class).setup().get();
        TestUtil.contextMenu((ListView) list.findViewById(R.id.listView), 1, "Yes"); // A, C, D keep 1, 3, 4
        shadowOf(list).clickMenuItem(R.id.menu_item_reorder);
        Intent next = shadowOf(list).getNextStartedActivity();
        // The reorder screen is opened with the first location's id as LocID.
        assertEquals(a.getLoc_ID(), next.getIntExtra("LocID", 0));
        MD1ReorderActivity reorder = Robolectric.buildActivity(MD1ReorderActivity.class, next).setup().get();

        // the long press starts the drag, whose shadow builder measures the rows; A goes on C
        ListView lv = reorder.findViewById(R.id.listView);
        View first = lv.getChildAt(0);
        first.performLongClick();
        // Dropping at 1.5 row heights lands in the middle of row 1, which holds C. A takes that
        // place and C moves up, then the indexes are rewritten as 1, 2, 3, closing the gap that
        // deleting B left.
        TestUtil.drop(lv, first, reorder.getString(R.string.Drag_DropLocations), "0", first.getHeight() * 1.5f);

        List<RouteLoc> ordered = db().getRouteLocsOrderBy();
        String[] names = {"C", "A", "D"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ordered.get(i).getLOC_NAME());
            assertEquals(i + 1, ordered.get(i).getLOC_IDX());
            assertEquals(names[i], lv.getItemAtPosition(i));
        }
    }

    @Test
    public void dropOnAScrolledListPutsTheLocationOnTheRowUnderIt() {
        // With thirty locations the list scrolls, so the row under the drop point is not the row
        // at that height from the start of the data. L20 ends at position 22 because of where
        // dropOnScrolledList scrolls and drops.
        for (int i = 0; i < 30; i++) loc("L" + i, i + 1, null);
        MD1ReorderActivity reorder = Robolectric.buildActivity(MD1ReorderActivity.class).setup().get();
        TestUtil.dropOnScrolledList(reorder.findViewById(R.id.listView), reorder.getString(R.string.Drag_DropLocations));
        assertEquals("L20", db().getRouteLocsOrderBy().get(22).getLOC_NAME());
    }
}
