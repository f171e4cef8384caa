/*
 * Runs the IceTop trigger programs end to end and checks the records they write. Most tests write
 * a small payload file under target with Records or FilePayloadDestination. They then start a
 * program's main in its own JVM through ProgramOutput.start, poll its output file with
 * Records.read until enough records appear, stop the process, and inspect the records' fields and
 * string forms. Two tests call a main in this JVM instead, to catch an IOException or to read
 * printed text. The last test connects IcetopMonolith to NIO pipes and reads the merged requests
 * back as raw bytes.
 */
package icecube.daq.icetopTrig;

import icecube.daq.domhub.test.ProgramOutput;
import icecube.daq.payload.FilePayloadDestination;
import icecube.daq.payload.impl.SourceID4B;
import icecube.daq.payload.impl.UTCTime8B;
import icecube.daq.payload.test.Records;
import icecube.daq.trigger.impl.TriggerRequestPayload;
import icecube.daq.trigger.impl.TriggerRequestPayloadFactory;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.util.List;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * The IceTop trigger programs through their mains, each on a small file that it replays about
 * two records a second, and IcetopMonolith on files and on channels.
 */
public class TriggerAnalysesTest extends TestCase
{
    /**
     * Runs program with args in its own JVM in target until target/output holds n records, then
     * a second more, and returns the records.
     */
    private static List run(Class program, String[] args, String output, int n) throws Exception
    {
        // The output is deleted first so that the polling below cannot count records left by an
        // earlier run.
        File out = new File("target/" + output);
        out.delete();
        Process p = ProgramOutput.start(program, args, new File("target"));
        try {
            // Polls at most 100 times at 300 ms, about 30 seconds in all, and stops early once the
            // file exists and holds n records. If the records never arrive the loop just falls
            // through, and the caller's size assertions catch the shortfall.
            for (int i = 0; i < 100 && (!out.exists() || Records.read(out.getPath()).size() < n); i++) {
                Thread.sleep(300);
            }
            // The extra second gives the program time to write any record beyond n, so a test that
            // expects exactly n records would see a surplus.
            Thread.sleep(1000);
        } finally {
            // Sitting in finally, the destroy request is sent even when Records.read throws while
            // polling.
            p.destroy();
        }
        return Records.read(out.getPath());
    }

    public void testShowerTriggerRequestsHoldOnlyTheirWindow() throws Exception
    {
        // chains of 4 and 5 hits, each less than 100000 apart; the last hit closes the second
        long[] times = {1000, 21000, 41000, 61000, 500000, 520000, 540000, 560000, 580000, 2000000};
        // A new int array is all zeros, so every hit here has trigger type 0.
        Records.writeHits("target/shower.dat", times, new int[times.length]);
        List requests = run(ShowerTrigger.class, new String[] {"shower.dat"},
                            "shower.dat.showertrigger", 2);

        assertEquals(2, requests.size());
        // Splitting on "Hit time" gives one more piece than there are occurrences, so four hits
        // give five pieces and a count of 4.
        assertEquals(4, requests.get(0).toString().split("Hit time").length - 1);
        String second = requests.get(1).toString();
        assertTrue(second, second.startsWith("Trigger request uid 6 trigger type 2 config 12 requestor 150 first 500000 last 580000"));
        assertEquals(1, second.split("element readout type 1 first 500000 last 580000").length - 1);
        // A single "element" in the whole string means the request's readout holds just the one
        // element matched above.
        assertEquals(1, second.split("element").length - 1);
        assertEquals(5, second.split("Hit time").length - 1);
    }

    public void testCalibrationTriggerRequestsOnePerHit() throws Exception
    {
        long[] times = {100, 200, 300};
        // All three hits have trigger type 2.
        Records.writeHits("target/calibration.dat", times, new int[] {2, 2, 2});
        List requests = run(CalibrationTrigger.class, new String[] {"calibration.dat"},
                            "calibration.dat.calibrationtrigger", 3);

        // Expects one request per hit, each spanning only its own hit. For example, the hit at 200
        // gives first 200 and last 200.
        assertEquals(3, requests.size());
        for (int i = 0; i < 3; i++) {
            TriggerRequestPayload r = (TriggerRequestPayload) requests.get(i);
            assertEquals(times[i], r.getFirstTimeUTC().getUTCTimeAsLong());
            assertEquals(times[i], r.getLastTimeUTC().getUTCTimeAsLong());
            assertEquals(1, r.toString().split("Hit time").length - 1);
            assertEquals(1, r.toString().split("element").length - 1);
        }
    }

    public void testIcetopTriggerMergesOverlappingRequests() throws Exception
    {
        // The windows 100–200 and 150–300 overlap and are expected to merge into one request for
        // 100–300 holding 2 payloads. The window 1000–1100 stands alone.
        long[][] windows = {{100, 200}, {150, 300}, {1000, 1100}, {5000, 5100}};
        FilePayloadDestination out = new FilePayloadDestination("target/requests.dat");
        for (int i = 0; i < windows.length; i++) {
            TriggerRequestPayload r = new TriggerRequestPayload();
            // Every input request is uid 6, trigger type 2, config 12, from source 150. The merged
            // output is checked for trigger type 1 and requestor 5000 instead.
            r.initialize(6, 2, 12, new SourceID4B(150), new UTCTime8B(windows[i][0]),
                         new UTCTime8B(windows[i][1]), new Vector(),
                         TriggerRequestPayloadFactory.createReadoutRequest(new SourceID4B(151), 4, new Vector()));
            r.writePayload(out);
        }
        List merged = run(IcetopTrigger.class, new String[] {"requests.dat"},
                          "requests.dat.icetoptrigger", 2);

        // the window from 5000 stays open
        assertEquals(2, merged.size());
        String first = merged.get(0).toString();
        assertTrue(first, first.startsWith("Trigger request uid 6 trigger type 1 config 12 requestor 5000 first 100 last 300"));
        assertTrue(first, first.indexOf("2 payloads") > 0);
        assertTrue(merged.get(1).toString().indexOf("first 1000 last 1100") > 0);
    }

    public void testIcetopTriggerFailsWithoutItsOutput() throws Exception
    {
        // The output path is made a directory, so main is expected to throw IOException when it
        // opens its output there. Main runs in this JVM, so the exception reaches the test
        // directly.
        new FilePayloadDestination("target/nowhere.dat");
        new File("target/nowhere.dat.icetoptrigger").mkdirs();
        try {
            IcetopTrigger.main(new String[] {"target/nowhere.dat"});
            fail("ran with a directory for its output file");
        } catch (IOException e) {
            // expected
        }
    }

    public void testMonolithMergesTheRequestsOfItsInput() throws Exception
    {
        // Run with no arguments, InitIcetopTrigger is expected to print this message.
        assertTrue(ProgramOutput.run(InitIcetopTrigger.class, new String[0])
                   .indexOf("Icetop : No Input Channels specified !!") >= 0);

        // the shower hit at 2000000 closes the first chain
        long[] times = {1000, 21000, 41000, 61000, 80000, 500000, 2000000, 2500000};
        // The type-4 hits at 1000 to 61000 form the shower chain that becomes one type-2 request.
        // The type-2 hits at 80000 and 500000 each become a type-1 request of one hit. The last
        // type-2 hit at 2500000 is not expected in the output.
        Records.writeHits("target/monolith.dat", times, new int[] {4, 4, 4, 4, 2, 2, 4, 2});
        // Both file names are relative to target, the directory that start runs the JVM in.
        List merged = run(InitIcetopTrigger.class, new String[] {"monolith.dat", "monolith.out"},
                          "monolith.out", 3);
        // the shower request of four hits, then the calibration requests; the last stays open
        assertEquals(3, merged.size());
        assertTrue(merged.get(0).toString().indexOf("trigger type 2 config 12 requestor 150 first 1000 last 61000") > 0);
        assertTrue(merged.get(1).toString().indexOf("trigger type 1 config 12 requestor 150 first 80000 last 80000") > 0);
        assertTrue(merged.get(2).toString().indexOf("first 500000 last 500000") > 0);
    }

    public void testMonolithOnChannels() throws Exception
    {
        Pipe in = Pipe.open();
        Pipe out = Pipe.open();
        // Both channels are added before initIcetopTrigger is called.
        IcetopMonolith monolith = new IcetopMonolith();
        monolith.addInputChannel(in.source());
        monolith.addOutputChannel(out.sink());
        monolith.initIcetopTrigger();
        long[] times = {1000, 400000, 800000};
        for (int i = 0; i < times.length; i++) {
            // A pipe write can take only part of the buffer, hence the loop.
            ByteBuffer hit = Records.hit(times[i], 2, i).getPayloadBuffer(true);
            while (hit.hasRemaining()) {
                in.sink().write(hit);
            }
        }
        // two merged calibration requests of one hit each: 96 + 128 bytes
        ByteBuffer merged = ByteBuffer.allocate(2 * 224);
        // Blocks until exactly 448 bytes, two requests, have arrived. The request for the hit at
        // 800000 is not waited for.
        while (merged.hasRemaining()) {
            out.source().read(merged);
        }
        // The first int of a record is its length, 224. The long at offset 8 is the request's
        // first time: 1000 in the first record and 400000 in the second, which starts at 224.
        assertEquals(224, merged.getInt(0));
        assertEquals(1000, merged.getLong(8));
        assertEquals(400000, merged.getLong(224 + 8));
    }
}
