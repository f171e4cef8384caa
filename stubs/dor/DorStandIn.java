/*
 * Stand-in for the DOR card and its kernel driver, with one simulated DOM (SimDom) per DOM.
 * It serves the driver's /proc/driver/domhub tree as plain files (the wrapper "run" mounts a
 * tmpfs there in a private mount namespace) and acts on what is written to them: pwr ("on",
 * "off"), softboot ("reset") and tcalib ("single"). Each DOM's byte stream is a TCP port on
 * 127.0.0.1 (see DomServ), and /dev/dhc<c>w<p>d<X> is a pseudo-terminal on it made by socat.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

public class DorStandIn
{
    static final String ROOT = "/proc/driver/domhub";

    private final List doms = new ArrayList();
    private final List socats = new ArrayList();
    private boolean stopping;
    private final int cards;
    private final int pairs;

    static int port(int portBase, int card, int pair, char ab)
    {
        return portBase + 2 * (4 * card + pair) + (ab == 'B' ? 1 : 0);
    }

    public static void main(String[] args) throws Exception
    {
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(args[0]);
        p.load(in);
        in.close();
        final DorStandIn dor = new DorStandIn(p);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run()
            {
                dor.shutdown();
            }
        });
        dor.poll();
    }

    DorStandIn(Properties p) throws IOException
    {
        cards = Integer.parseInt(p.getProperty("cards"));
        pairs = Integer.parseInt(p.getProperty("pairs"));
        int portBase = Integer.parseInt(System.getenv("DOR_PORT_BASE") != null ?
                                        System.getenv("DOR_PORT_BASE") : p.getProperty("portBase"));
        for (int c = 0; c < cards; c++) {
            write(ROOT + "/card" + c + "/fpga", "Card " + c + " FPGA stand-in, no errors\n");
            for (int w = 0; w < 4; w++) {
                String pair = ROOT + "/card" + c + "/pair" + w;
                boolean plugged = w < pairs;
                write(pair + "/is-plugged", "Card " + c + " Pair " + w + " is " +
                      (plugged ? "" : "not ") + "plugged\n");
                if (!plugged) {
                    continue;
                }
                for (char ab = 'A'; ab <= 'B'; ab++) {
                    String id = p.getProperty("idPrefix") + c + w + Character.toLowerCase(ab);
                    SimDom dom = new SimDom(c, w, ab, id, port(portBase, c, w, ab),
                                            p.getProperty("initialPhase"),
                                            Integer.parseInt(p.getProperty("hitRate")));
                    doms.add(dom);
                    String d = dom.path();
                    write(d + "/is-connected", "Card " + c + " Pair " + w + " DOM " + ab +
                          " is connected\n");
                    write(d + "/id", "Card " + c + " Pair " + w + " DOM " + ab + " ID is " + id + "\n");
                    write(d + "/comstat", "Card " + c + " Pair " + w + " DOM " + ab + " stand-in link\n");
                    write(d + "/softboot", "");
                    write(d + "/tcalib", "------");
                    startSocat(dom);
                }
                pairStatus(c, w);
            }
            writeSyncGps(c);
        }
        // written last: the wrapper waits for it
        write(ROOT + "/lasterr", "no error\n");
    }

    /**
     * Acts on what the driver's users wrote, and renews each card's syncgps record every second.
     */
    void poll() throws Exception
    {
        long lastSecond = 0;
        while (true) {
            Thread.sleep(10);
            for (int c = 0; c < cards; c++) {
                for (int w = 0; w < pairs; w++) {
                    String pwr = read(ROOT + "/card" + c + "/pair" + w + "/pwr").trim();
                    if (pwr.equals("on") || pwr.equals("off")) {
                        for (int i = 0; i < doms.size(); i++) {
                            SimDom dom = (SimDom) doms.get(i);
                            if (dom.card == c && dom.pair == w) {
                                dom.setPower(pwr.equals("on"));
                            }
                        }
                        pairStatus(c, w);
                    }
                }
            }
            for (int i = 0; i < doms.size(); i++) {
                SimDom dom = (SimDom) doms.get(i);
                if (read(dom.path() + "/softboot").startsWith("reset")) {
                    write(dom.path() + "/softboot", "");
                    dom.softboot();
                }
                File tcalib = new File(dom.path() + "/tcalib");
                if (read(tcalib.getPath()).startsWith("single")) {
                    writeTcalib(dom);
                } else if (tcalib.length() > 6 &&
                           System.currentTimeMillis() - dom.tcalibMade > 500) {
                    // read by now: the next request must not find it
                    RandomAccessFile f = new RandomAccessFile(tcalib, "rw");
                    f.setLength(6);
                    f.close();
                }
            }
            long second = System.currentTimeMillis() / 1000;
            if (second != lastSecond) {
                lastSecond = second;
                for (int c = 0; c < cards; c++) {
                    writeSyncGps(c);
                }
            }
        }
    }

    private void pairStatus(int c, int w) throws IOException
    {
        boolean on = false;
        for (int i = 0; i < doms.size(); i++) {
            SimDom dom = (SimDom) doms.get(i);
            if (dom.card == c && dom.pair == w) {
                on = dom.isPowered();
                write(dom.path() + "/is-communicating", "Card " + c + " Pair " + w + " DOM " +
                      dom.ab + " is " + (on ? "" : "not ") + "communicating\n");
            }
        }
        String pair = ROOT + "/card" + c + "/pair" + w;
        write(pair + "/current", "Card " + c + " Pair " + w + " current is " + (on ? 96 : 0) + " mA\n");
        write(pair + "/pwr", "Card " + c + " Pair " + w + " power status " + (on ? "on" : "off") + "\n");
    }

    /**
     * The time calibration record made for a "single" command, written in place behind the 6
     * filler bytes that the command overwrote, so the reader finds it through the file it
     * opened: u16 length 292 and u16 type 1 (little-endian), DOR transmit and receive times, 64
     * DOR waveform samples, DOM receive and transmit times and 64 DOM waveform samples.
     */
    private void writeTcalib(SimDom dom) throws IOException
    {
        ByteBuffer rec = ByteBuffer.allocate(298).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        long dor = System.nanoTime() / 50;
        rec.put("------".getBytes()).putShort((short) 292).putShort((short) 1);
        rec.putLong(dor).putLong(dor + 400);
        for (int i = 0; i < 64; i++) {
            rec.putShort((short) (i == 20 ? 900 : 100));
        }
        long domClock = dom.clock();
        rec.putLong(domClock).putLong(domClock + 200);
        for (int i = 0; i < 64; i++) {
            rec.putShort((short) (i == 24 ? 850 : 100));
        }
        RandomAccessFile out = new RandomAccessFile(dom.path() + "/tcalib", "rw");
        out.write(rec.array());
        out.close();
        dom.tcalibMade = System.currentTimeMillis();
    }

    /**
     * One 22 byte syncgps record: SOH, "ddd:hh:mm:ss", a quality byte and the big-endian DOR
     * clock (20 MHz) at that second.
     */
    private void writeSyncGps(int c) throws IOException
    {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        String time = String.format("%03d:%02d:%02d:%02d ", now.get(Calendar.DAY_OF_YEAR),
                                    now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                                    now.get(Calendar.SECOND));
        ByteBuffer rec = ByteBuffer.allocate(22);
        rec.put((byte) 1).put(time.getBytes()).putLong(now.getTimeInMillis() / 1000 * 20000000L);
        writeAtomic(ROOT + "/card" + c + "/syncgps", rec.array());
    }

    private void startSocat(final SimDom dom)
    {
        final String link = "/dev/dhc" + dom.card + "w" + dom.pair + "d" + dom.ab;
        Thread t = new Thread() {
            public void run()
            {
                while (true) {
                    try {
                        Process socat;
                        synchronized (socats) {
                            if (stopping) {
                                return;
                            }
                            socat = new ProcessBuilder("socat", "PTY,link=" + link +
                                ",rawer,wait-slave", "TCP:127.0.0.1:" + dom.port)
                                .redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
                            socats.add(socat);
                        }
                        socat.waitFor();
                    } catch (Exception e) {
                        System.err.println("DOR stand-in: no " + link + ": " + e);
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    void shutdown()
    {
        synchronized (socats) {
            stopping = true;
            for (int i = 0; i < socats.size(); i++) {
                ((Process) socats.get(i)).destroyForcibly();
            }
        }
        for (int i = 0; i < doms.size(); i++) {
            SimDom dom = (SimDom) doms.get(i);
            new File("/dev/dhc" + dom.card + "w" + dom.pair + "d" + dom.ab).delete();
        }
    }

    static String read(String path) throws IOException
    {
        FileInputStream in = new FileInputStream(path);
        byte[] buf = new byte[4096];
        int n = in.read(buf);
        in.close();
        return n > 0 ? new String(buf, 0, n, "ISO-8859-1") : "";
    }

    static void write(String path, String text) throws IOException
    {
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        out.write(text.getBytes("ISO-8859-1"));
        out.close();
    }

    /** Replaces the file whole, so a reader that has it open keeps the old record. */
    private static void writeAtomic(String path, byte[] data) throws IOException
    {
        File tmp = new File(path + ".new");
        FileOutputStream out = new FileOutputStream(tmp);
        out.write(data);
        out.close();
        tmp.renameTo(new File(path));
    }
}
