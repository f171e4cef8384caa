/*
 * Stand-in for one DOM behind the DOR card: a plain simulation that lets the hub's code run.
 * It listens on its TCP port (any number of connections; output goes to the newest, and is
 * kept until one connects). Powered on it is in configboot; 'r' moves it to iceboot, whose
 * text commands are echoed and answered with a prompt; "domapp" switches it to binary DOM
 * messages and "stf" to the STF server. In domapp every message is answered with its type and
 * subtype, status 1 and the data its class expects: set-messages store their value for the
 * get-messages, echo data comes back, GetData returns the hits made since the last call and
 * GetMonitor the monitor records made at the intervals set.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimDom
{
    static final int CONFIGBOOT = 1;
    static final int ICEBOOT = 2;
    static final int STF = 3;
    static final int DOMAPP = 4;

    private static final int[][] SET_GET = {
        {31, 32, 1}, {33, 34, 1}, {35, 36, 1}, {37, 38, 2}, {29, 28, 2},
        {43, 44, 4}, {45, 46, 1}, {47, 48, 16},
    };

    final int card;
    final int pair;
    final char ab;
    final int port;
    private final String id;
    private final int hitRate;
    private final long start = System.currentTimeMillis();

    private boolean powered;
    private int phase;
    private final List conns = new ArrayList();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final StringBuffer line = new StringBuffer();
    private boolean skipLf;

    /** get subtype of slow control -> value stored by its set-message */
    private final Map values = new HashMap();
    private final int[] dacs = new int[16];
    private boolean hvOn;
    /** when DorStandIn last wrote this DOM's time calibration record */
    long tcalibMade;
    private int hv;
    private long hwInterval = 40000000L;
    private long cfInterval = 200000000L;
    private long lastHw;
    private long lastCf;
    private long lastHits;
    private final ByteArrayOutputStream moni = new ByteArrayOutputStream();

    SimDom(int card, int pair, char ab, String id, int port, String initialPhase, int hitRate)
        throws IOException
    {
        this.card = card;
        this.pair = pair;
        this.ab = ab;
        this.id = id;
        this.port = port;
        this.hitRate = hitRate;
        for (int i = 0; i < SET_GET.length; i++) {
            values.put(new Integer(SET_GET[i][1]), new byte[SET_GET[i][2]]);
        }
        values.put(new Integer(41), new byte[1]);
        setPower(true);
        phase = initialPhase.equals("domapp") ? DOMAPP :
            initialPhase.equals("iceboot") ? ICEBOOT : CONFIGBOOT;
        if (phase != CONFIGBOOT) {
            pending.reset();
        }
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        server.setReuseAddress(true);
        daemon(new Runnable() {
            public void run()
            {
                try {
                    while (true) {
                        accept(server.accept());
                    }
                } catch (IOException e) {
                    System.err.println("DOM " + id + ": " + e);
                }
            }
        });
        daemon(new Runnable() {
            public void run()
            {
                while (true) {
                    makeMonitorRecords();
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
    }

    private static void daemon(Runnable r)
    {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    String path()
    {
        return DorStandIn.ROOT + "/card" + card + "/pair" + pair + "/dom" + ab;
    }

    /** DOM clock, 40 MHz. */
    long clock()
    {
        return (System.currentTimeMillis() - start) * 40000L;
    }

    synchronized boolean isPowered()
    {
        return powered;
    }

    /**
     * Power on (again) drops the links of the old boot and boots into configboot; power off
     * silences the DOM.
     */
    synchronized void setPower(boolean on)
    {
        if (on) {
            for (int i = 0; i < conns.size(); i++) {
                try {
                    ((Socket) conns.get(i)).close();
                } catch (IOException e) {
                }
            }
            conns.clear();
        }
        powered = on;
        pending.reset();
        line.setLength(0);
        phase = CONFIGBOOT;
        if (on) {
            emit("\r\nDOM " + id + " configboot\r\n# ");
        }
    }

    synchronized void softboot()
    {
        if (powered) {
            toIceboot();
        }
    }

    private void toIceboot()
    {
        phase = ICEBOOT;
        line.setLength(0);
        emit("\r\nIceboot (stand-in) for DOM " + id + "\r\n> ");
    }

    private void accept(final Socket s) throws IOException
    {
        synchronized (this) {
            conns.add(s);
            if (pending.size() > 0) {
                s.getOutputStream().write(pending.toByteArray());
                pending.reset();
            }
        }
        daemon(new Runnable() {
            public void run()
            {
                ByteArrayOutputStream in = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                try {
                    InputStream is = s.getInputStream();
                    int n;
                    while ((n = is.read(buf)) > 0) {
                        received(s, in, buf, n);
                    }
                } catch (IOException e) {
                    // the other end went away
                }
                synchronized (SimDom.this) {
                    conns.remove(s);
                }
                try {
                    s.close();
                } catch (IOException e) {
                }
            }
        });
    }

    private synchronized void received(Socket s, ByteArrayOutputStream in, byte[] buf, int n)
        throws IOException
    {
        if (!powered) {
            return;
        }
        for (int i = 0; i < n; i++) {
            if (skipLf && buf[i] == '\n') {
                skipLf = false;
                continue;
            }
            skipLf = false;
            if (phase == DOMAPP) {
                in.write(buf, i, n - i);
                break;
            }
            text((char) (buf[i] & 0xff));
        }
        byte[] msgs = in.toByteArray();
        int used = 0;
        while (phase == DOMAPP && msgs.length - used >= 8) {
            int len = ((msgs[used + 2] & 0xff) << 8) | (msgs[used + 3] & 0xff);
            if (msgs.length - used < 8 + len) {
                break;
            }
            ByteBuffer msg = ByteBuffer.wrap(msgs, used, 8 + len).slice();
            byte[] reply = answer(msg);
            OutputStream out = s.getOutputStream();
            out.write(reply);
            out.flush();
            used += 8 + len;
        }
        in.reset();
        in.write(msgs, used, msgs.length - used);
    }

    /** One character of the configboot, iceboot or STF text interface. */
    private void text(char c)
    {
        if (phase == CONFIGBOOT) {
            if (c == 'r') {
                toIceboot();
            }
            return;
        }
        emit(String.valueOf(c));
        if (c != '\r' && c != '\n') {
            line.append(c);
            return;
        }
        String cmd = line.toString().trim();
        line.setLength(0);
        skipLf = c == '\r';
        if (phase == ICEBOOT && cmd.equals("domapp")) {
            emit("\n");
            phase = DOMAPP;
        } else if (phase == ICEBOOT && cmd.equals("stf")) {
            emit("\nSTF server (stand-in) ready\r\n> ");
            phase = STF;
        } else if (phase == STF && cmd.equals("iceboot")) {
            toIceboot();
        } else {
            emit("\n> ");
        }
    }

    private void emit(String text)
    {
        byte[] b;
        try {
            b = text.getBytes("ISO-8859-1");
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
        for (int i = conns.size() - 1; i >= 0; i--) {
            try {
                ((Socket) conns.get(i)).getOutputStream().write(b);
                return;
            } catch (IOException e) {
                conns.remove(i);
            }
        }
        pending.write(b, 0, b.length);
    }

    /** The reply to one DOM application message. */
    private byte[] answer(ByteBuffer msg)
    {
        int type = msg.get(0) & 0xff;
        int subtype = msg.get(1) & 0xff;
        byte[] data = new byte[msg.limit() - 8];
        msg.position(8);
        msg.get(data);
        byte[] out = replyData(type, subtype, data);
        ByteBuffer reply = ByteBuffer.allocate(8 + out.length);
        reply.put((byte) type).put((byte) subtype).putShort((short) out.length);
        reply.put(msg.get(4)).put(msg.get(5)).put(msg.get(6)).put((byte) 1).put(out);
        return reply.array();
    }

    private byte[] replyData(int type, int subtype, byte[] data)
    {
        ByteBuffer b;
        switch (subtype) {
            case 1: return new byte[] {1};
            case 2: return new byte[] {0, 0};
            case 3: return ascii("no error");
            case 4: return new byte[] {1, 0};
            case 6: return new byte[12];
        }
        switch ((type << 8) | subtype) {
            case 0x010a: return ascii(id);
            case 0x010b: return ascii("stand-in DOM " + card + pair + ab);
            case 0x010c: return new byte[] {1, 0};
            case 0x0112: return data;
            case 0x0118: return ascii("domapp stand-in 1.0");
            case 0x020c:
                b = ByteBuffer.allocate(32);
                for (int i = 0; i < 16; i++) {
                    b.putShort((short) dacs[i]);
                }
                return b.array();
            case 0x020d:
                dacs[data[0] & 0xf] = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
                return new byte[0];
            case 0x021e:
                return ByteBuffer.allocate(2).putShort((short) dacs[data[0] & 0xf]).array();
            case 0x020e:
                hv = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
                return new byte[0];
            case 0x0210:
            case 0x0212:
                hvOn = subtype == 0x10;
                return new byte[0];
            case 0x0216:
                return ByteBuffer.allocate(6).put((byte) (hvOn ? 1 : 0)).put((byte) 0)
                    .putShort((short) (hvOn ? hv : 0)).putShort((short) hv).array();
            case 0x0227:
            case 0x0228:
                values.put(new Integer(41), new byte[] {(byte) (subtype == 0x27 ? 1 : 0)});
                return new byte[0];
            case 0x030b: return hits();
            case 0x030c: return monitor();
            case 0x030d:
                b = ByteBuffer.wrap(data);
                hwInterval = b.getInt(0) & 0xffffffffL;
                cfInterval = b.getInt(4) & 0xffffffffL;
                return new byte[0];
            case 0x0317: return ascii("FB stand-in 0001");
        }
        if (type == 2) {
            for (int i = 0; i < SET_GET.length; i++) {
                if (subtype == SET_GET[i][0]) {
                    values.put(new Integer(SET_GET[i][1]), data);
                    return new byte[0];
                }
                if (subtype == SET_GET[i][1]) {
                    return (byte[]) values.get(new Integer(subtype));
                }
            }
            if (subtype == 41) {
                return (byte[]) values.get(new Integer(41));
            }
        }
        return new byte[0];
    }

    private static byte[] ascii(String s)
    {
        return s.getBytes();
    }

    /**
     * Hits since the last call, as many as fit: each is u16 length 32, u16 type 2, a 6 byte
     * DOM clock and 22 bytes of samples.
     */
    private byte[] hits()
    {
        long now = System.currentTimeMillis();
        if (lastHits == 0) {
            lastHits = now;
        }
        int n = (int) Math.min(4096 / 32, (now - lastHits) * hitRate / 1000);
        // stamped from where the last batch ended, so hits stay in time order after a pause
        long first = (lastHits - start) * 40000L;
        lastHits += n * 1000L / hitRate;
        ByteBuffer b = ByteBuffer.allocate(32 * n);
        for (int i = 0; i < n; i++) {
            long t = first + (i + 1) * 40000000L / hitRate;
            b.putShort((short) 32).putShort((short) 2).putShort((short) (t >> 32)).putInt((int) t);
            for (int j = 0; j < 11; j++) {
                b.putShort((short) (100 + (i + j) % 7));
            }
        }
        return b.array();
    }

    /** Monitor records queued, whole ones up to 4096 bytes. */
    private byte[] monitor()
    {
        byte[] all = moni.toByteArray();
        int n = 0;
        while (n < all.length) {
            int len = ((all[n] & 0xff) << 8) | (all[n + 1] & 0xff);
            if (n + len > 4096) {
                break;
            }
            n += len;
        }
        moni.reset();
        moni.write(all, n, all.length - n);
        byte[] out = new byte[n];
        System.arraycopy(all, 0, out, 0, n);
        return out;
    }

    /**
     * In domapp, a hardware state record (type 0xc8: the 16 DACs and the HV state) every
     * hardware interval and a configuration record (type 0xc9: the slow control settings)
     * every configuration interval, each with the 10 byte header of MoniMsg.
     */
    private synchronized void makeMonitorRecords()
    {
        long now = clock();
        if (!powered || phase != DOMAPP) {
            lastHw = now;
            lastCf = now;
            return;
        }
        if (hwInterval > 0 && now - lastHw >= hwInterval) {
            lastHw = now;
            ByteBuffer b = ByteBuffer.allocate(44);
            b.putShort((short) 44).putShort((short) 0xc8).putShort((short) (now >> 32)).putInt((int) now);
            for (int i = 0; i < 16; i++) {
                b.putShort((short) dacs[i]);
            }
            b.putShort((short) (hvOn ? 1 : 0));
            record(b.array());
        }
        if (cfInterval > 0 && now - lastCf >= cfInterval) {
            lastCf = now;
            ByteBuffer b = ByteBuffer.allocate(18);
            b.putShort((short) 18).putShort((short) 0xc9).putShort((short) (now >> 32)).putInt((int) now);
            b.put((byte[]) values.get(new Integer(32))).put((byte[]) values.get(new Integer(34)));
            b.put((byte[]) values.get(new Integer(36))).put((byte[]) values.get(new Integer(41)));
            b.put((byte[]) values.get(new Integer(46))).put((byte) 0).putShort((short) 0);
            record(b.array());
        }
    }

    private void record(byte[] rec)
    {
        if (moni.size() < 65536) {
            moni.write(rec, 0, rec.length);
        }
    }
}
