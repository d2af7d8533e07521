package com.fenvefen.android.routebuilder;

import static com.fenvefen.android.routebuilder.TestUtil.loc;
import static com.fenvefen.android.routebuilder.TestUtil.pt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fenvefen.android.routebuilder.DMS.DMSActivity;
import com.fenvefen.android.routebuilder.dto.RouteLoc;

import dms.DmsServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 16: the route's transfer to the DMS server, here the stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class DMSTransferTest {

    @Rule
    public TemporaryFolder received = new TemporaryFolder();

    private DmsServer server;

    @Rule
    public TestUtil.FreshDatabase database = new TestUtil.FreshDatabase();

    @After
    public void tearDown() throws Exception {
        if (server != null) server.close();
    }

    private void startServer() throws Exception {
        server = new DmsServer(7001, received.getRoot(), "12345678", Arrays.asList("Plant"));
        Thread t = new Thread(server::serve);
        t.setDaemon(true);
        t.start();
    }

    private static byte[] file(File dir, String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), bytes);
        return bytes;
    }

    /** DMS Transfer with the route's XML in place and this machine's address typed. */
    private static DMSActivity dms(String plant) throws Exception {
        TestUtil.group(plant, "North", 0, "13.3");
        File downloads = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        file(downloads, plant + ".North.route.xml", 300);
        DMSActivity a = Robolectric.buildActivity(DMSActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.editTextIPAddress)).setText("127.0.0.1");
        return a;
    }

    /**
     * Presses Transfer, waits for the worker thread to end, then runs what it posted to the
     * screen. The posted progress updates are not run while the worker still moves its file index.
     */
    private static void transfer(DMSActivity a, boolean tryBack) throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        a.findViewById(R.id.btnTransfer).performClick();
        if (tryBack) {
            a.onBackPressed();
            assertFalse(a.isFinishing());
            assertEquals("Transfer is running", ShadowToast.getTextOfLatestToast());
        }
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(worker) && !worker.isDaemon()) { // not the stand-in's own
                worker.join(30000);
                assertFalse("the transfer ends", worker.isAlive());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.btnTransfer).isEnabled());
    }

    private static String line(DMSActivity a, int i) {
        return ((ListView) a.findViewById(R.id.listviewDMS)).getItemAtPosition(i).toString();
    }

    @Test
    public void transferSendsTheXmlAndPhotosWholeAndTheSameGroupAgainIsADuplicate() throws Exception {
        startServer();
        RouteLoc pump = loc("Pump", 1, "Location_1");
        pt(pump, "In", 1, "Point_1");
        loc("Spare", 2, "Location_2"); // no points: its photo stays
        File pictures = TestUtil.picturesDir();
        byte[] locPic = file(pictures, "Location_1", 10000); // blocks of 4096 bytes
        byte[] ptPic = file(pictures, "Point_1", 9001);
        file(pictures, "Location_2", 100);
        DMSActivity a = dms("Plant");
        assertEquals("127.0.0.1", PreferenceManager.getDefaultSharedPreferences(a).getString("ip_address", ""));

        transfer(a, true);
        File group = new File(received.getRoot(), "Plant/North");
        File downloads = a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        assertArrayEquals(Files.readAllBytes(new File(downloads, "Plant.North.route.xml").toPath()),
                Files.readAllBytes(new File(group, "Plant.North.route.xml").toPath()));
        assertArrayEquals(ptPic, Files.readAllBytes(new File(group, "record::Pump::In::0.jpg").toPath()));
        assertArrayEquals(locPic, Files.readAllBytes(new File(group, "location::Pump::0.jpg").toPath()));
        assertEquals(3, group.list().length);
        assertEquals("Sending location::Pump::0.jpg", line(a, 0));
        assertEquals("Sending record::Pump::In::0.jpg", line(a, 1));
        assertEquals("Sending Plant.North.route.xml", line(a, 2));
        assertEquals(100, ((ProgressBar) a.findViewById(R.id.progress_bar)).getProgress());

        transfer(a, false);
        assertEquals("duplicate group name", line(a, 0));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void anUnknownPlantIsRefused() throws Exception {
        startServer();
        pt(loc("Pump", 1, null), "In", 1, null);
        DMSActivity a = dms("Elsewhere");
        transfer(a, false);
        assertEquals("unrecognized plant name", line(a, 0));
        assertEquals(0, received.getRoot().list().length);
    }

    @Test
    public void noServerListeningIsListedAndCancelClearsIt() throws Exception {
        pt(loc("Pump", 1, null), "In", 1, null);
        DMSActivity a = dms("Plant");
        transfer(a, false);
        assertEquals("Time out closing connection...", line(a, 0).trim());
        // Cancel, wired by the layout, clears the list and the progress
        TestUtil.viewWithText(a.getWindow().getDecorView(), "Cancel").performClick();
        assertEquals(0, ((ListView) a.findViewById(R.id.listviewDMS)).getCount());
        assertEquals(0, ((ProgressBar) a.findViewById(R.id.progress_bar)).getProgress());
    }
}
