package icecube.daq.domhub.test;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * TestDataThroughput on the server on the DOR stand-in: two DOMs with all three streams.
 */
public class StreamThroughputTest extends TestCase
{
    public void testThreeStreamsOfTwoDOMs() throws Exception
    {
        HubFixture.hub();
        File dir = new File("target/streams");
        Process p = ProgramOutput.start(TestDataThroughput.class,
                                        new String[] {"localhost", "2", "3", "2"}, dir);
        p.waitFor();
        String out = new String(Files.readAllBytes(new File(dir, "TestDataThroughput.out").toPath()));
        assertTrue(out, out.indexOf("Duration of run: 2 seconds") >= 0);
        String rate = out.substring(out.indexOf("Total throughput: ") + 18);
        assertTrue(out, Long.parseLong(rate.substring(0, rate.indexOf(' '))) > 0);
    }
}
