/*
 * Drives the start screen under Robolectric through the same steps a user takes. It checks three
 * things. The welcome dialog stops appearing once its box is ticked. The route group fields typed
 * in survive a restart and are written to a single stored group when the screen pauses. Each
 * start-screen button launches its screen, and About shows its texts. Each next screen is built
 * from the intent the start screen queued, so the data it receives is exactly what a tap would
 * pass on.
 */
package com.fenvefen.android.routebuilder;

import static com.fenvefen.android.routebuilder.TestUtil.db;
import static com.fenvefen.android.routebuilder.TestUtil.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvefen.android.routebuilder.DMS.DMSActivity;
import com.fenvefen.android.routebuilder.MD1.MD1ListActivity;
import com.fenvefen.android.routebuilder.Preview.PreviewActivity3;
import com.fenvefen.android.routebuilder.dialogs.GenericAboutDialog;
import com.fenvefen.android.routebuilder.dialogs.WelcomeDialog;
import com.fenvefen.android.routebuilder.dto.RouteGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 to 3: the start screen, the welcome dialog and the About dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TestUtil.FreshDatabase database = new TestUtil.FreshDatabase();

    /**
     * Finds the view with the given id under root and returns its text as a String; a non-TextView
     * gives a ClassCastException and an absent id gives a NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void welcomeShowsUntilItsBoxIsTickedAndBeginDismissesIt() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // setup runs the whole create-to-resume sequence, so the welcome dialog must already be
        // the most recent dialog shown once it returns.
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome instanceof WelcomeDialog);
        assertTrue(welcome.isShowing());

        // The preference is checked before Begin is pressed, so ticking the box alone must write
        // it.
        welcome.findViewById(R.id.checkbox_dont).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("pref_dont_show_welcome", false));
        welcome.findViewById(R.id.button_begin_leak_survey).performClick();
        assertFalse(welcome.isShowing());
        first.pause().stop().destroy();

        // Comparing the shown-dialog count before and after a second launch proves that no new
        // dialog of any kind appears once the preference is set; a count of 1, for example, must
        // still be 1.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void routeGroupTypedInIsKeptAcrossARestartAndNamesTheLocationsList() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = first.get();
        ((EditText) a.findViewById(R.id.editTextPlantName)).setText("Plant");
        ((EditText) a.findViewById(R.id.editTextGroupName)).setText("North");
        ((Spinner) a.findViewById(R.id.spinnerApplicationType)).setSelection(1); // Bearing
        ((EditText) a.findViewById(R.id.editTextFormat)).setText("13.3");
        // Destroying the first screen takes it through pause, and pausing is when the fields are
        // saved, so the second screen can only show them if that save happened.
        first.pause().stop().destroy();

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity b = second.get();
        assertEquals("Plant", text(b.getWindow().getDecorView(), R.id.editTextPlantName));
        assertEquals("North", text(b.getWindow().getDecorView(), R.id.editTextGroupName));
        assertEquals(1, ((Spinner) b.findViewById(R.id.spinnerApplicationType)).getSelectedItemPosition());
        assertEquals("13.3", text(b.getWindow().getDecorView(), R.id.editTextFormat));

        ((EditText) b.findViewById(R.id.editTextGroupName)).setText("South");
        // Pausing saves a second time; a record count of 1 shows that the existing group was
        // updated rather than a new one inserted.
        second.pause();
        // the second save updates the one group
        assertEquals(1, db().GetRouteGroupRecCount());
        RouteGroup rg = db().getRouteGroups().get(0);
        assertEquals("South", rg.getGROUP_NAME());
        assertEquals("Plant", rg.getGROUP_PLANT_NAME_TEXT());
        assertEquals(1, rg.getAPP_TYPE_ID());

        // The Locations list takes its title from the saved group name, and with app type 1 chosen
        // its header reads Machine.
        viewWithText(b.getWindow().getDecorView(), "Locations").performClick();
        Intent next = shadowOf(b).getNextStartedActivity();
        MD1ListActivity list = Robolectric.buildActivity(MD1ListActivity.class, next).setup().get();
        assertEquals("South", list.getTitle().toString());
        assertEquals("Machine", text(list.getWindow().getDecorView(), R.id.TextHeader));
    }

    @Test
    public void eachButtonOpensItsScreenAndAboutShowsItsTexts() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // nothing typed: the group is still saved as the screen pauses, its format empty, not null
        c.pause();
        // An untouched format field is stored as an empty string, so readers of the group can call
        // string methods on it without a null check.
        assertEquals("", db().getRouteGroups().get(0).getGROUP_FORMAT());

        View root = a.getWindow().getDecorView();
        String[] buttons = {"Locations", "Preview", "DMS Transfer"};
        Class<?>[] screens = {MD1ListActivity.class, PreviewActivity3.class, DMSActivity.class};
        // Each click queues one intent, and getNextStartedActivity removes it, so every pass reads
        // only the intent of the button just clicked; building the screen from that intent checks
        // that it starts with what it is given.
        for (int i = 0; i < buttons.length; i++) {
            viewWithText(root, buttons[i]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), next).setup();
        }

        viewWithText(root, "About").performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof GenericAboutDialog);
        assertTrue(text(about.getWindow().getDecorView(), R.id.legal_text).contains("without warranty"));
        String info = text(about.getWindow().getDecorView(), R.id.info_text);
        assertTrue(info.contains("Route Builder keeps one route group"));
        // The info text breaks lines with CRLF, so a check for the name followed by a bare \n
        // would fail.
        assertTrue(info.contains("Route Builder\r\n"));
        // A single ACTION_DOWN at (1, 1), with zero down and event times and no meta state, is
        // enough to close the dialog.
        about.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(about.isShowing());
    }
}
