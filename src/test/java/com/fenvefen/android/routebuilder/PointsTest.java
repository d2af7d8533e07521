/*
 * Exercises a location's point screens: the list, the one- and two-pane detail views, add, edit,
 * delete, drag-and-drop reordering, and copy and paste through the clipboard. Points and locations
 * are stored directly before each screen is opened with a "LocID" or point id extra. Each check
 * then looks at the widgets and at the stored records. Several checks read the database right
 * after a UI action with no pause, so those actions must save immediately. Screens reached by a
 * menu item or a tap are built from the intent the previous screen queued.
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

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvefen.android.routebuilder.MD2.MD2AddPointActivity;
import com.fenvefen.android.routebuilder.MD2.MD2CopyActivity;
import com.fenvefen.android.routebuilder.MD2.MD2Fragment;
import com.fenvefen.android.routebuilder.MD2.MD2ListActivity;
import com.fenvefen.android.routebuilder.MD2.MD2PagerActivity;
import com.fenvefen.android.routebuilder.MD2.MD2ReorderActivity;
import com.fenvefen.android.routebuilder.dto.RouteLoc;
import com.fenvefen.android.routebuilder.dto.RoutePt;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 to 14: a location's points list, add, edit, delete, reorder, copy and paste. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    @Rule
    public TestUtil.FreshDatabase database = new TestUtil.FreshDatabase();

    /** The points list of a location, as the location's button opens it. */
    private static MD2ListActivity points(RouteLoc rl) {
        // The location is passed only by its id under "LocID"; the list reads its points and its
        // title from the stored records, not from the RouteLoc object.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MD2ListActivity.class).putExtra("LocID", rl.getLoc_ID());
        return Robolectric.buildActivity(MD2ListActivity.class, i).setup().get();
    }

    private static ListView list(MD2ListActivity a) {
        return a.findViewById(R.id.listView);
    }

    @Test
    public void listShowsTheLocationsPointsInOrderAndATapOpensThePagerOnThatPoint() {
        RouteLoc a = loc("A", 1, null);
        pt(a, "Two", 2, null);
        pt(a, "One%", 1, null); // a % in a name is no format
        pt(loc("B", 2, null), "Other", 1, null);
        MD2ListActivity list = points(a);
        assertEquals("A", list.getTitle().toString());
        // Only A's two points are listed; B's point shows that the list filters by location. The
        // order follows the index (1 before 2), not the order in which the points were stored.
        assertEquals(2, list(list).getCount());
        assertEquals("One%", list(list).getItemAtPosition(0));
        assertEquals("Two", list(list).getItemAtPosition(1));

        shadowOf(list(list)).performItemClick(0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MD2PagerActivity.class.getName(), next.getComponent().getClassName());
        MD2PagerActivity pager = Robolectric.buildActivity(MD2PagerActivity.class, next).setup().get();
        // The pager title is "Point " followed by the raw name, so the % passes through unchanged.
        assertEquals("Point One%", pager.getTitle().toString());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void inTwoPanesATapShowsThePointBesideTheList() {
        RouteLoc a = loc("A", 1, null);
        pt(a, "One", 1, null);
        pt(a, "Two", 2, null);
        MD2ListActivity list = points(a);
        shadowOf(list(list)).performItemClick(1);
        // Fragment transactions run on the main looper, so it must be idled before the detail
        // container holds the new fragment.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment detail = list.getSupportFragmentManager().findFragmentById(R.id.detail_fragment_container);
        assertTrue(detail instanceof MD2Fragment);
        assertEquals("Two", ((TextView) detail.getView().findViewById(R.id.editTextLocation)).getText().toString());
        // A null next intent shows that the two-pane tap started no activity.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void addRefusesANameAlreadyAtThisLocationButTakesItAtAnother() {
        TestUtil.group("Plant", "G", 0, "13.3");
        TestUtil.cameraApp();
        RouteLoc a = loc("A", 1, null);
        pt(a, "P1", 1, null);
        RouteLoc b = loc("B", 2, null);

        MD2ListActivity list = points(a);
        shadowOf(list).clickMenuItem(R.id.menu_item_add);
        Intent next = shadowOf(list).getNextStartedActivity();
        MD2AddPointActivity add = Robolectric.buildActivity(MD2AddPointActivity.class, next).setup().get();
        EditText name = add.findViewById(R.id.editTextPoint);
        name.setText("ABCDE");
        // With a 13.3 group stored, typed names are cut to 3 characters, so "ABCDE" keeps only its
        // first 3 letters.
        assertEquals(3, name.length()); // format 13.3
        name.setText("P1");
        add.findViewById(R.id.point_camera).performClick();
        // The duplicate check runs on the camera button, and the toast shows the name was refused
        // before any point was stored.
        assertEquals("Not unique point", ShadowToast.getTextOfLatestToast());
        add.onBackPressed();
        // Back on a duplicate name keeps the screen open, and the point count stays at the single
        // P1.
        assertFalse(add.isFinishing());
        assertEquals(1, db().GetRoutePtRecCount());

        Intent atB = new Intent(RuntimeEnvironment.getApplication(), MD2AddPointActivity.class).putExtra("LocID", b.getLoc_ID());
        MD2AddPointActivity addB = Robolectric.buildActivity(MD2AddPointActivity.class, atB).setup().get();
        ((EditText) addB.findViewById(R.id.editTextPoint)).setText("P1");
        addB.onBackPressed();
        // The same name is accepted at B because uniqueness is checked per location; Back both
        // saves the point and finishes.
        assertTrue(addB.isFinishing());
        List<RoutePt> atBPoints = db().getRoutePtsByRouteLocID(b.getLoc_ID());
        assertEquals(1, atBPoints.size());
        assertEquals("P1", atBPoints.get(0).getPT_NAME());
    }

    @Test
    public void addWithTheCameraStoresAndShowsPoint_id() throws Exception {
        TestUtil.cameraApp();
        RouteLoc a = loc("A", 1, null);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MD2AddPointActivity.class).putExtra("LocID", a.getLoc_ID());
        MD2AddPointActivity add = Robolectric.buildActivity(MD2AddPointActivity.class, i).setup().get();
        ((EditText) add.findViewById(R.id.editTextPoint)).setText("P1");
        add.findViewById(R.id.point_camera).performClick();

        // Pressing the camera button stores the point first, so it has an id before the photo is
        // taken, and the photo file is named after that id.
        RoutePt p1 = db().getRoutePts().get(0);
        File photo = TestUtil.takePhoto(add);
        assertEquals("Point_" + p1.getPT_ID(), photo.getName());
        assertEquals(photo.getName(), db().GetRoutePtRecord(p1.getPT_ID()).getPT_PIC_FN());
        assertNotNull(((ImageView) add.findViewById(R.id.point_photo)).getDrawable());
        ((EditText) add.findViewById(R.id.editTextPoint)).setText("P2"); // edited after the photo
        add.onBackPressed();
        assertEquals("P2", db().GetRoutePtRecord(p1.getPT_ID()).getPT_NAME());
        assertEquals(photo.getName(), db().GetRoutePtRecord(p1.getPT_ID()).getPT_PIC_FN());
    }

    @Test
    public void editSavesTheNameAsTypedAndTakesAPhoto() throws Exception {
        TestUtil.cameraApp();
        RoutePt p1 = pt(loc("A", 1, null), "P1", 1, null);
        MD2PagerActivity pager = Robolectric.buildActivity(MD2PagerActivity.class,
                MD2PagerActivity.newIntent(RuntimeEnvironment.getApplication(), p1.getPT_ID())).setup().get();
        View page = pager.getSupportFragmentManager().getFragments().get(0).getView();

        ((EditText) page.findViewById(R.id.editTextLocation)).setText("Bearing1A");
        // The name is saved as it is typed, with no pause or Back. With no 13.3 group stored, the
        // limit is 8 characters, so "Bearing1A" is saved as "Bearing1".
        assertEquals("Bearing1", db().GetRoutePtRecord(p1.getPT_ID()).getPT_NAME()); // 8 with no 13.3 group

        page.findViewById(R.id.point_camera).performClick();
        File photo = TestUtil.takePhoto(pager);
        assertEquals("Point_" + p1.getPT_ID(), photo.getName());
        assertEquals(photo.getName(), db().GetRoutePtRecord(p1.getPT_ID()).getPT_PIC_FN());
        assertNotNull(((ImageView) page.findViewById(R.id.point_photo)).getDrawable());
    }

    @Test
    public void deleteRemovesThePointAndItsPicture() throws Exception {
        RouteLoc a = loc("A", 1, null);
        RoutePt one = pt(a, "One", 1, "Point_1");
        pt(a, "Two", 2, null);
        File pic = TestUtil.image(new File(TestUtil.picturesDir(), "Point_1"));
        MD2ListActivity list = points(a);

        // Deleting from the context menu removes the record, deletes the picture file named in it,
        // and reloads the list, which leaves Two alone at row 0.
        TestUtil.contextMenu(list(list), 0, "Delete Item");
        assertNull(db().GetRoutePtRecord(one.getPT_ID()));
        assertFalse(pic.exists());
        assertEquals(1, list(list).getCount());
        assertEquals("Two", list(list).getItemAtPosition(0));
    }

    @Test
    public void dropPutsThePointOnTheRowItIsDroppedOnWhenAddedPointsShareOneIndex() {
        RouteLoc a = loc("A", 1, null);
        for (String name : new String[] {"One", "Two", "Three"}) { // each stored with PT_IDX 99
            Intent i = new Intent(RuntimeEnvironment.getApplication(), MD2AddPointActivity.class).putExtra("LocID", a.getLoc_ID());
            MD2AddPointActivity add = Robolectric.buildActivity(MD2AddPointActivity.class, i).setup().get();
            ((EditText) add.findViewById(R.id.editTextPoint)).setText(name);
            add.onBackPressed();
        }
        MD2ListActivity list = points(a);
        // Points that share one index keep the order in which they were added, so Three is shown
        // last.
        assertEquals("Three", list(list).getItemAtPosition(2));
        shadowOf(list).clickMenuItem(R.id.menu_item_edit);
        MD2ReorderActivity reorder = Robolectric.buildActivity(MD2ReorderActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        ListView lv = reorder.findViewById(R.id.listView);
        View last = lv.getChildAt(2);
        // A long press starts the drag that the drop below completes; the drop carries the
        // Drag_DropPoints label so the reorder screen can recognise it.
        last.performLongClick();
        TestUtil.drop(lv, last, reorder.getString(R.string.Drag_DropPoints), "2", last.getHeight() * 0.5f);

        // After the drop, Three is first and the indexes are renumbered 1 to 3. None keeps the
        // shared 99, and the list view shows the same order.
        List<RoutePt> ordered = db().getRoutePointsOrderByPtIdx(a.getLoc_ID());
        String[] names = {"Three", "One", "Two"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ordered.get(i).getPT_NAME());
            assertEquals(i + 1, ordered.get(i).getPT_IDX());
            assertEquals(names[i], lv.getItemAtPosition(i));
        }
    }

    @Test
    public void tickedPointsAreCopiedAndPastedIntoAnotherLocationSkippingANameAlreadyThere() {
        RouteLoc a = loc("A", 1, null);
        RoutePt one = pt(a, "One", 1, "Point_1");
        RoutePt two = pt(a, "Two", 2, null);
        pt(a, "Three", 3, null);
        RouteLoc b = loc("B", 2, null);
        pt(b, "Two", 1, null);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);

        MD2ListActivity listA = points(a);
        shadowOf(listA).clickMenuItem(R.id.menu_item_copy);
        Intent copyIntent = shadowOf(listA).getNextStartedActivity();
        MD2CopyActivity copy = Robolectric.buildActivity(MD2CopyActivity.class, copyIntent).setup().get();
        ListView rows = copy.findViewById(R.id.listView);
        // Ticking the boxes on rows 0 and 1 selects One and Two.
        rows.getChildAt(0).findViewById(R.id.list_item_edit_md2_check_box).performClick();
        rows.getChildAt(1).findViewById(R.id.list_item_edit_md2_check_box).performClick();
        // The row 0 view is reused for position 2. Its box must come back unticked, which shows
        // the ticks follow the point's position and not the reused view.
        View recycled = rows.getAdapter().getView(2, rows.getChildAt(0), rows); // row 0's view, now Three's
        assertFalse(((CheckBox) recycled.findViewById(R.id.list_item_edit_md2_check_box)).isChecked());
        copy.onBackPressed();
        ClipData clip = clipboard.getPrimaryClip();
        assertEquals(copy.getString(R.string.Copy_Points), clip.getDescription().getLabel().toString());
        // Back writes the ticked ids, joined by commas in list order, to the clipboard under the
        // Copy_Points label.
        assertEquals(one.getPT_ID() + "," + two.getPT_ID(), clip.getItemAt(0).getText().toString());

        MD2ListActivity listB = points(b);
        TestUtil.contextMenu(list(listB), 0, "Paste");
        // Two is skipped because B already has a point with that name; the toast names it, and
        // only One is pasted.
        assertEquals("Two already exists at that location.", ShadowToast.getTextOfLatestToast());
        List<RoutePt> atB = db().getRoutePtsByRouteLocID(b.getLoc_ID());
        assertEquals(2, atB.size());
        assertEquals("One", atB.get(1).getPT_NAME());
        // The pasted One is added after B's existing Two and has no picture file name, so two
        // points never share one photo.
        assertNull(atB.get(1).getPT_PIC_FN());
        // A still holds 3 points, so pasting copies rather than moves, and B's list is reloaded to
        // show both points.
        assertEquals(3, db().getRoutePtsByRouteLocID(a.getLoc_ID()).size());
        assertEquals(2, list(listB).getCount());

        // nothing ticked: Up leaves an empty clip, which pastes nothing
        MD2CopyActivity none = Robolectric.buildActivity(MD2CopyActivity.class, copyIntent).setup().get();
        shadowOf(none).clickMenuItem(android.R.id.home);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        TestUtil.contextMenu(list(listB), 0, "Paste");
        // An empty clip shows a toast and adds nothing, so B keeps its 2 points.
        assertEquals("No point to copy", ShadowToast.getTextOfLatestToast());
        assertEquals(2, db().getRoutePtsByRouteLocID(b.getLoc_ID()).size());
    }

    @Test
    public void dropOnAScrolledListPutsThePointOnTheRowUnderItWhateverItsName() {
        RouteLoc a = loc("A", 1, null);
        // Thirty points are named "P0%" to "P29%" with indexes 1 to 30; the % in each name tests
        // that the drop finds its row whatever the name holds.
        for (int i = 0; i < 30; i++) pt(a, "P" + i + "%", i + 1, null);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MD2ReorderActivity.class).putExtra("LocID", a.getLoc_ID());
        MD2ReorderActivity reorder = Robolectric.buildActivity(MD2ReorderActivity.class, i).setup().get();
        TestUtil.dropOnScrolledList(reorder.findViewById(R.id.listView), reorder.getString(R.string.Drag_DropPoints));
        // Afterwards, P20% must sit at row 22 of the order by index.
        assertEquals("P20%", db().getRoutePointsOrderByPtIdx(a.getLoc_ID()).get(22).getPT_NAME());
    }
}
