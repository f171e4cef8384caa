package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * TestDataThroughput on the server on the DOR stand-in: two DOMs with all three streams.
 */
public class StreamThroughputTest extends TestCase
{
    private static final File DIR = new File("target/streams");

    private static final File OUT = new File(DIR, "TestDataThroughput.out");

    private static String output() throws Exception
    {
        return new String(Files.readAllBytes(OUT.toPath()));
    }

    /** Checks the summary of a TestDataThroughput run of secs seconds. */
    private static void assertSummary(String secs) throws Exception
    {
        String out = output();
        assertTrue(out, out.indexOf("Duration of run: " + secs + " seconds") >= 0);
        String rate = out.substring(out.indexOf("Total throughput: ") + 18);
        assertTrue(out, Long.parseLong(rate.substring(0, rate.indexOf(' '))) > 0);
    }

    public void testThreeStreamsOfTwoDOMs() throws Exception
    {
        HubFixture.hub();
        Process p = ProgramOutput.start(TestDataThroughput.class,
                                        new String[] {"localhost", "2", "3", "2"}, DIR);
        p.waitFor();
        assertSummary("2");
    }

    /** The hub closing the only stream leaves the run to its timer. */
    public void testStreamClosedByTheHub() throws Exception
    {
        DOMHubCom hub = HubFixture.hub();
        String dom = hub.getDOMStatusList().getDOMStatus(0).getDOMID();
        Process p = ProgramOutput.start(TestDataThroughput.class,
                                        new String[] {"localhost", "1", "1", "3"}, DIR);
        // the stream is closed once data flows
        for (int i = 0; i < 100 && !output().contains("Read total"); i++) {
            Thread.sleep(100);
        }
        hub.closeServerChannel(dom, (byte) 1, (byte) 1);
        boolean ended = p.waitFor(20, TimeUnit.SECONDS);
        p.destroyForcibly();
        assertTrue(ended);
        assertSummary("3");
    }
}
