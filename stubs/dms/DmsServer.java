/*
 * Stand-in for the DMS server, a host that can't be had here. Written from DMSClass's and
 * DMSActivity's code alone: it reads DMSClass's framed protocol, answers as DMSClass's reply checks
 * expect, and saves each file a route transfer sends under <folder>/<plant>/<group>/.
 *
 * Start it with: java stubs/dms/DmsServer.java [port] [folder] [password] [plant ...]
 * (defaults: 7001, dms-received, 12345678, Plant)
 */
package dms;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class DmsServer implements Closeable {
    private static final int STX = 2, ETX = 3, ETB = 23;

    private final ServerSocket serverSocket;
    private final File folder;
    private final String password;
    private final List<String> plants;

    public DmsServer(int port, File folder, String password, List<String> plants) throws IOException {
        this.serverSocket = new ServerSocket(port);
        this.folder = folder;
        this.password = password;
        this.plants = plants;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7001;
        File folder = new File(args.length > 1 ? args[1] : "dms-received");
        String password = args.length > 2 ? args[2] : "12345678";
        List<String> plants = args.length > 3 ? Arrays.asList(args).subList(3, args.length) : Arrays.asList("Plant");
        DmsServer server = new DmsServer(port, folder, password, plants);
        System.out.println("DMS stand-in on port " + port + ", saving to " + folder.getAbsolutePath() + ", plants " + plants);
        server.serve();
    }

    /** Accepts connections until close(), each on its own thread. */
    public void serve() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> {
                    try (Socket s = socket) {
                        handle(s.getInputStream(), s.getOutputStream());
                    } catch (IOException e) {
                        System.out.println("connection ended: " + e.getMessage());
                    }
                });
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    /** One transfer: protocol, password, then for each file its command, blocks and end message. */
    private void handle(InputStream rawIn, OutputStream out) throws IOException {
        InputStream in = new BufferedInputStream(rawIn);
        File groupDir = null;
        String fileName = null;
        long announced = 0;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] msg;
        while ((msg = readFrame(in)) != null) {
            byte type = msg[0];
            String text = new String(msg, 1, msg.length - 1, StandardCharsets.ISO_8859_1);
            if (type == 'P') {
                out.write(frame('P', "R".getBytes(StandardCharsets.ISO_8859_1)));
            } else if (type == 'A' && text.startsWith("C,PWD,")) {
                boolean good = text.equals("C,PWD," + password + ",");
                out.write(frame('A', ascii(good ? "C,PWD REP,G," : "C,PWD REP,B,")));
                if (!good) return;
            } else if (type == 'A' && text.startsWith("C,SND FILE,")) {
                // size: 8 hex characters at 23..30 of the command; the name sits between the
                // comma at 34 and the closing comma
                announced = Long.parseLong(text.substring(23, 31), 16);
                fileName = text.substring(35, text.length() - 1);
                data.reset();
                out.write(frame('A', ascii("C,FILE SND,")));
            } else if (type == 'B' && msg.length >= 9 && msg[1] == 'T') {
                int seq = msg[6] & 0xFF;
                int len = (msg[7] & 0xFF) | (msg[8] & 0xFF) << 8;
                if (len > 0) {
                    data.write(msg, 9, Math.min(len, msg.length - 9));
                } else {
                    // end of file: the transfer's first file, the group's XML, names plant and group
                    if (groupDir == null) {
                        String[] parts = fileName.split("\\.");
                        if (parts.length < 3 || !plants.contains(parts[0])) {
                            System.out.println(fileName + ": unrecognized plant");
                            out.write(frame('A', ascii("C,FS REPLY,BINARY__,1002,")));
                            return;
                        }
                        groupDir = new File(new File(folder, parts[0]), parts[1]);
                        if (groupDir.exists()) {
                            System.out.println(fileName + ": duplicate group");
                            out.write(frame('A', ascii("C,FS REPLY,BINARY__,1003,")));
                            return;
                        }
                        groupDir.mkdirs();
                    }
                    File f = new File(groupDir, fileName);
                    try (FileOutputStream fos = new FileOutputStream(f)) {
                        data.writeTo(fos);
                    }
                    System.out.println(f.getPath() + ": " + data.size() + " bytes"
                            + (data.size() == announced ? ", as announced" : ", announced " + announced + ": size mismatch"));
                }
                out.write(frame('B', new byte[]{'t', 0, 0, 0, 0, (byte) seq, 'O', 'K'}));
            } else {
                System.out.println("unexpected frame of type " + (char) type);
                return;
            }
            out.flush();
        }
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Reads one frame and returns its type byte followed by its message, or null at the end of the
     * stream. A frame ends at ETB when ETX stands five bytes before it and the footer's length
     * (message length + 4) fits the bytes read; its CRC must match.
     */
    private static byte[] readFrame(InputStream in) throws IOException {
        byte[] buf = new byte[1024];
        int n = 0;
        int b;
        while ((b = in.read()) != -1) {
            if (n == buf.length) buf = Arrays.copyOf(buf, n * 2);
            buf[n++] = (byte) b;
            if (b == ETB && n >= 9 && buf[0] == STX && buf[n - 6] == ETX
                    && ((buf[n - 3] & 0xFF) | (buf[n - 2] & 0xFF) << 8) == ((n - 5) & 0xFFFF)) {
                int crc = (buf[n - 5] & 0xFF) | (buf[n - 4] & 0xFF) << 8;
                if (crc != crc16(buf, n - 5)) throw new IOException("bad CRC");
                return Arrays.copyOfRange(buf, 2, n - 6);
            }
        }
        return null;
    }

    /** STX, 0, type, message, ETX, CRC low, CRC high, length low, length high, ETB. */
    private static byte[] frame(char type, byte[] msg) {
        byte[] f = new byte[msg.length + 9];
        f[0] = STX;
        f[2] = (byte) type;
        System.arraycopy(msg, 0, f, 3, msg.length);
        int n = f.length;
        f[n - 6] = ETX;
        int crc = crc16(f, n - 5);
        f[n - 5] = (byte) crc;
        f[n - 4] = (byte) (crc >> 8);
        f[n - 3] = (byte) (msg.length + 4);
        f[n - 2] = (byte) ((msg.length + 4) >> 8);
        f[n - 1] = ETB;
        return f;
    }

    /** CRC-16/XMODEM (initial 0, polynomial 0x1021) over the first len bytes. */
    private static int crc16(byte[] bytes, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= (bytes[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
