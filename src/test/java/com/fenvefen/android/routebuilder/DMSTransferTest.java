package com.fenvefen.android.routebuilder;

import static com.fenvefen.android.routebuilder.TestUtil.loc;
import static com.fenvefen.android.routebuilder.TestUtil.pt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fenvefen.android.routebuilder.DMS.DMSActivity;
import com.fenvefen.android.routebuilder.DMS.DMSClass;
import com.fenvefen.android.routebuilder.dto.RouteLoc;

import dms.DmsServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
        startServer(7001);
    }

    private void startServer(int port) throws Exception {
        server = new DmsServer(port, received.getRoot(), "12345678", Arrays.asList("Plant"));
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
        transfer(a, tryBack, null);
    }

    /** As above; when the worker waits for a held reply, Cancel is pressed and the reply let go. */
    private static void transfer(DMSActivity a, boolean tryBack, Held held) throws Exception {
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        a.findViewById(R.id.btnTransfer).performClick();
        if (tryBack) {
            a.onBackPressed();
            assertFalse(a.isFinishing());
            assertEquals("Transfer is running", ShadowToast.getTextOfLatestToast());
        }
        if (held != null) {
            assertTrue(held.holding.await(30, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle(); // the worker waits: its lines show first
            TestUtil.viewWithText(a.getWindow().getDecorView(), "Cancel").performClick();
            held.release.countDown();
        }
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(worker) && !worker.isDaemon()) { // not the stand-in's own
                worker.join(30000);
                assertFalse("the transfer ends", worker.isAlive());
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertNull("the transfer ends without an exception", crash[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.btnTransfer).isEnabled());
    }

    /** Stands on port 7001 before the stand-in on 7002, and holds back its reply number n. */
    private static class Held {
        final CountDownLatch holding = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);

        Held(int n) throws Exception {
            ServerSocket front = new ServerSocket(7001);
            Thread t = new Thread(() -> {
                try (ServerSocket f = front; Socket app = f.accept(); Socket dms = new Socket("127.0.0.1", 7002)) {
                    f.close();
                    pump(app.getInputStream(), dms.getOutputStream(), 0);
                    pump(dms.getInputStream(), app.getOutputStream(), n).join();
                } catch (Exception e) {
                    // the transfer ended
                }
            });
            t.setDaemon(true);
            t.start();
        }

        private Thread pump(InputStream in, OutputStream out, int n) {
            Thread t = new Thread(() -> {
                byte[] buf = new byte[8192];
                int len;
                int reads = 0;
                try {
                    while ((len = in.read(buf)) > 0) {
                        if (++reads == n) {
                            holding.countDown();
                            release.await();
                        }
                        out.write(buf, 0, len);
                    }
                    out.close(); // and so the socket, which ends the other way too
                } catch (Exception e) {
                    // the transfer ended
                }
            });
            t.setDaemon(true);
            t.start();
            return t;
        }
    }

    /** A device's replies, one for each read, then the end of the connection. */
    private static BufferedReader replies(String... replies) {
        Iterator<String> next = Arrays.asList(replies).iterator();
        return new BufferedReader(new Reader() {
            @Override public int read(char[] buf, int off, int len) {
                if (!next.hasNext()) return -1;
                String s = next.next();
                s.getChars(0, s.length(), buf, off);
                return s.length();
            }
            @Override public void close() {}
        });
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

    @Test
    public void withoutTheXmlThePhotosAreStillSent() throws Exception {
        startServer();
        pt(loc("Pump", 1, null), "In", 1, "Point_1");
        file(TestUtil.picturesDir(), "Point_1", 500);
        DMSActivity a = dms("Plant");
        new File(a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Plant.North.route.xml").delete();
        transfer(a, false);
        ListView lines = a.findViewById(R.id.listviewDMS);
        assertEquals("Sending record::Pump::In::0.jpg", line(a, lines.getCount() - 1));
    }

    @Test
    public void cancelDuringABlockEndsTheTransferAfterThatFile() throws Exception {
        startServer(7002);
        RouteLoc pump = loc("Pump", 1, "Location_1");
        pt(pump, "In", 1, "Point_1");
        file(TestUtil.picturesDir(), "Location_1", 100);
        file(TestUtil.picturesDir(), "Point_1", 100);
        DMSActivity a = dms("Plant");
        transfer(a, false, new Held(4)); // protocol, password, file command, then the XML's block
        assertEquals(Arrays.asList("Plant.North.route.xml"), Arrays.asList(new File(received.getRoot(), "Plant/North").list()));
        assertEquals(0, ((ListView) a.findViewById(R.id.listviewDMS)).getCount());
        assertEquals(0, ((ProgressBar) a.findViewById(R.id.progress_bar)).getProgress());
    }

    @Test
    public void aBlockThatIsNotAcknowledgedIsSentAgain() throws Exception {
        File dir = TestUtil.picturesDir();
        byte[] bytes = file(dir, "Point_1", 2500);
        String nak = "\u0002\u0000Bt\u0000\u0000\u0000\u0000\u0000NO\u0003\u0017";
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        DMSClass.dmsParams p = new DMSClass.dmsParams(DMSClass.STATE_FILE_TRANSFER,
                replies(nak, nak, nak.replace("NO", "OK")), new DataOutputStream(sent));
        p.externalFilesDir = dir;
        p.sFileName = "Point_1";
        p.iTransferMaxBytes = 1000;
        p = DMSClass.LoopAroundTcpMsg2(true, p);
        assertTrue(p.bRetVal);
        assertEquals(1000, p.CurFilePointer);
        byte[] frames = sent.toByteArray();
        assertEquals(2 * 1017, frames.length);
        assertArrayEquals(Arrays.copyOfRange(frames, 0, 1017), Arrays.copyOfRange(frames, 1017, 2034));
        assertArrayEquals(Arrays.copyOfRange(bytes, 0, 1000), Arrays.copyOfRange(frames, 1028, 2028));
    }

    @Test
    public void aMissingFileOrAConnectionClosedMidReplyFailsTheStep() throws Exception {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        DMSClass.dmsParams p = new DMSClass.dmsParams(DMSClass.STATE_SEND_FILE,
                replies(), new DataOutputStream(sent));
        p.externalFilesDir = TestUtil.picturesDir();
        p.sFileName = "Point_9";
        p.sFormattedFileName = "no";
        assertFalse(DMSClass.LoopAroundTcpMsg2(true, p).bRetVal);
        assertEquals(0, sent.size());

        file(TestUtil.picturesDir(), "Point_9", 10);
        p = new DMSClass.dmsParams(DMSClass.STATE_SEND_FILE, replies("\u0002\u0000A"), new DataOutputStream(sent));
        p.externalFilesDir = TestUtil.picturesDir();
        p.sFileName = "Point_9";
        p.sFormattedFileName = "no";
        assertFalse(DMSClass.LoopAroundTcpMsg2(true, p).bRetVal);
    }
}
