package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.messaging.MoniMsg;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

/**
 * The stream programs of icecube.daq.domhub.test against the server on the DOR stand-in, each
 * reading what a stand-in DOM produced.
 */
public class StreamJobsTest extends TestCase
{
    private static final File DIR = new File("target/streams");

    private DOMHubCom hub;

    protected void setUp() throws Exception
    {
        hub = HubFixture.hub();
    }

    /**
     * Runs a stream program on dom, over a longer file an earlier run left, until it has written
     * at least min bytes, then closes the stream with TestCloseServerChannel, which ends the
     * program, and returns the file's bytes: those the program wrote, and no more.
     */
    private byte[] stream(Class program, String dom, String file, int type, int min)
        throws Exception
    {
        File out = new File(DIR, file);
        File log = new File(DIR, program.getSimpleName() + ".out");
        DIR.mkdirs();
        Files.write(out.toPath(), new byte[64 * 1024]);
        Process p = ProgramOutput.start(program, new String[] {"localhost", dom}, DIR);
        for (int i = 0; i < 100 && written(log) < min; i++) {
            Thread.sleep(100);
        }
        ProgramOutput.run(TestCloseServerChannel.class,
                          new String[] {"localhost", dom, "1", String.valueOf(type)});
        p.waitFor();
        byte[] data = Files.readAllBytes(out.toPath());
        assertEquals(file, written(log), data.length);
        assertTrue(file + " has " + data.length + " bytes", data.length >= min);
        return data;
    }

    /** The bytes a stream program has said it wrote to its file. */
    private static long written(File log) throws Exception
    {
        Matcher m = Pattern.compile("Just wrote (\\d+) to file")
            .matcher(new String(Files.readAllBytes(log.toPath())));
        long n = 0;
        while (m.find()) {
            n += Long.parseLong(m.group(1));
        }
        return n;
    }

    public void testWaveformDataReopensAfterClose() throws Exception
    {
        String dom = "a1b2c3d4e00a";
        hub.reserveDOM(dom, (byte) 1);
        for (int i = 0; i < 2; i++) {
            ByteBuffer hits = ByteBuffer.wrap(stream(TestDataChannel.class, dom,
                                                     "domdataFromSocket", 1, 256));
            // stand-in hits: u16 length 32, u16 type 2
            assertEquals(32, hits.getShort(0));
            assertEquals(2, hits.getShort(2));
            assertEquals(32, hits.getShort(32));
        }
    }

    public void testMonitorRecords() throws Exception
    {
        String dom = "a1b2c3d4e00b";
        hub.reserveDOM(dom, (byte) 1);
        hub.configureMonitorIntervals(dom, (byte) 1, 1, 1);
        byte[] moni = stream(TestMonitorChannel.class, dom, "monitorDataFile", 2, 44 + 18);
        MoniMsg records = new MoniMsg(ByteBuffer.wrap(moni));
        assertTrue(records.toString(), records.toString().indexOf("type 0xc8") > 0);
    }

    public void testTimeCalibrationWithSyncGps() throws Exception
    {
        String dom = "a1b2c3d4e01a";
        hub.reserveDOM(dom, (byte) 1);
        // a time calibration stream closed before it was opened must not stop the service
        hub.closeServerChannel("a1b2c3d4e01b", (byte) 0, (byte) 3);
        ByteBuffer tcal = ByteBuffer.wrap(stream(TestTCalibChannel.class, dom,
                                                 "tCalibDataFile", 3, 2 * 326));
        tcal.order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0, tcal.limit() % 326);
        assertEquals(326, tcal.getShort(0));
        assertEquals(201, tcal.getShort(2));
        assertEquals(Long.parseLong(dom, 16), tcal.getLong(4));
        assertEquals(292, tcal.getShort(12));
        // the syncgps record after the time calibration record starts with SOH
        assertEquals(1, tcal.get(12 + 292));
        assertEquals(326, tcal.getShort(326));
        // TestTcalibCh copies the same stream into the same file
        assertEquals(0, stream(TestTcalibCh.class, dom, "tCalibDataFile", 3, 2 * 326).length % 326);
    }

    public void testProxyToIceboot() throws Exception
    {
        String dom = "a1b2c3d4e02a";
        hub.reserveDOM(dom, (byte) 1);
        hub.chgDOMRunState(dom, (byte) 1, (byte) 2);
        try {
            String out = ProgramOutput.run(TestProxyChannel.class, new String[] {"localhost", dom});
            int port = Integer.parseInt(out.substring(out.indexOf("Port: ") + 6).trim());
            assertEquals("echo\r\n> ", talk(port, "echo\r"));
            // the port listens again after the client leaves, and after the channel is reopened
            assertEquals("again\r\n> ", talk(port, "again\r"));
            // and after a client whose connection is reset
            assertEquals("reset\r\n> ", talk(port, "reset\r", true));
            assertEquals("after reset\r\n> ", talk(port, "after reset\r"));
            hub.closeServerChannel(dom, (byte) 1, (byte) 4);
            assertEquals(port, hub.getServerChannel(dom, (byte) 1, (byte) 4).getPort());
            assertEquals("reopened\r\n> ", talk(port, "reopened\r"));
            hub.closeServerChannel(dom, (byte) 1, (byte) 4);
        } finally {
            hub.chgDOMRunState(dom, (byte) 1, (byte) 4);
        }
    }

    private static Socket connect(int port) throws Exception
    {
        for (int i = 0; ; i++) {
            try {
                return new Socket("localhost", port);
            } catch (ConnectException e) {
                if (i == 20) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private static String talk(int port, String text) throws Exception
    {
        return talk(port, text, false);
    }

    /** Sends text to the proxy on port and returns the answer; reset drops the connection. */
    private static String talk(int port, String text, boolean reset) throws Exception
    {
        Socket s = connect(port);
        OutputStream out = s.getOutputStream();
        out.write(text.getBytes());
        InputStream in = s.getInputStream();
        byte[] buf = new byte[256];
        int n = 0;
        while (n < text.length() + 3) {
            n += in.read(buf, n, buf.length - n);
        }
        s.setSoLinger(reset, 0);
        s.close();
        return new String(buf, 0, n);
    }

    public void testMonitorGoesOnAfterDataClientLeaves() throws Exception
    {
        String dom = "a1b2c3d4e03b";
        hub.reserveDOM(dom, (byte) 1);
        hub.configureMonitorIntervals(dom, (byte) 1, 1, 1);
        Socket moni = connect(hub.getServerChannel(dom, (byte) 1, (byte) 2).getPort());
        Socket data = connect(hub.getServerChannel(dom, (byte) 1, (byte) 1).getPort());
        assertTrue(data.getInputStream().read(new byte[32]) > 0);
        data.close();
        Thread.sleep(2000);
        InputStream in = moni.getInputStream();
        in.skip(in.available());
        moni.setSoTimeout(5000);
        assertTrue(in.read() >= 0);
        moni.close();
        hub.closeServerChannel(dom, (byte) 1, (byte) 1);
        hub.closeServerChannel(dom, (byte) 1, (byte) 2);
        hub.reserveDOM(dom, (byte) 0);
    }

    public void testDataChannelNobodyConnectsTo() throws Exception
    {
        String idle = "a1b2c3d4e02b";
        hub.reserveDOM(idle, (byte) 1);
        String out = ProgramOutput.run(TestDataChNoConnect.class, new String[] {"localhost", idle});
        assertTrue(out, out.indexOf("Exception") < 0);
        // the waiting stream keeps off the driver socket while the DOM is configured
        out = ProgramOutput.run(TestConfigureDOM.class, new String[] {"localhost", idle});
        assertTrue(out, out.indexOf("Exception") < 0);
        hub.reserveDOM("a1b2c3d4e03a", (byte) 1);
        stream(TestDataChannel.class, "a1b2c3d4e03a", "domdataFromSocket", 1, 256);
        hub.closeServerChannel(idle, (byte) 1, (byte) 1);
    }
}
