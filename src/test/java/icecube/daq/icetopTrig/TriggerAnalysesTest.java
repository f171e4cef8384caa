package icecube.daq.icetopTrig;

import icecube.daq.common.DAQsplicedAnalysis;
import icecube.daq.domhub.test.ProgramOutput;
import icecube.daq.payload.FilePayloadDestination;
import icecube.daq.payload.impl.SourceID4B;
import icecube.daq.payload.impl.UTCTime8B;
import icecube.daq.payload.test.Records;
import icecube.daq.splicer.StandardSplicer;
import icecube.daq.trigger.impl.TriggerRequestPayload;
import icecube.daq.trigger.impl.TriggerRequestPayloadFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.util.List;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * The IceTop trigger analyses, each joined as its program joins it, on files made by the
 * project's writer classes.
 */
public class TriggerAnalysesTest extends TestCase
{
    /**
     * Runs an analysis on a file through a StandardSplicer fed by a generator, as the programs
     * do, until the generator has replayed all n records and the analysis has counted them.
     */
    private static void run(DAQsplicedAnalysis analysis, Runnable generator, Pipe pipe, int n)
        throws Exception
    {
        StandardSplicer splicer = new StandardSplicer(analysis);
        analysis.setSplicer(splicer);
        splicer.addSpliceableChannel(pipe.source());
        Thread thread = new Thread(generator, "Generator");
        thread.start();
        splicer.start();
        generator.getClass().getMethod("setGenerating", new Class[] {boolean.class})
            .invoke(generator, new Object[] {Boolean.TRUE});
        thread.join(20000);
        for (int i = 0; i < 100 && analysis.getCount() < n; i++) {
            Thread.sleep(50);
        }
        splicer.dispose();
        assertEquals(n, analysis.getCount());
    }

    private static FileOutputStream output(String file) throws Exception
    {
        return new FileOutputStream(file);
    }

    public void testShowerRequestsHoldOnlyTheirWindow() throws Exception
    {
        // chains of 4, 5 and 2 hits, each less than 100000 apart, with gaps between chains
        long[] times = {1000, 21000, 41000, 61000, 500000, 520000, 540000, 560000, 580000,
                        1000000, 1020000, 2000000};
        Records.writeHits("target/shower.dat", times, new int[times.length]);
        ShowerTriggerAnalysis analysis = new ShowerTriggerAnalysis(1000, 1000);
        analysis.addOutputChannelToITT(output("target/shower.dat.showertrigger").getChannel());
        Pipe pipe = Pipe.open();
        ShowerTriggerGenerator generator = new ShowerTriggerGenerator("Generator", 10, "target/shower.dat");
        generator.setChannel(pipe.sink());
        run(analysis, generator, pipe, times.length);

        List requests = Records.read("target/shower.dat.showertrigger");
        assertEquals(2, requests.size());
        String second = requests.get(1).toString();
        assertTrue(second, second.startsWith("Trigger request uid 6 trigger type 2 config 12 requestor 150 first 500000 last 580000"));
        assertEquals(1, second.split("element readout type 1 first 500000 last 580000").length - 1);
        assertEquals(1, second.split("element").length - 1);
        assertEquals(5, second.split("Hit time").length - 1);
        assertEquals(4, requests.get(0).toString().split("Hit time").length - 1);
    }

    public void testOneCalibrationRequestPerHit() throws Exception
    {
        long[] times = {100, 200, 300};
        Records.writeHits("target/calibration.dat", times, new int[] {2, 2, 2});
        CalibrationTriggerAnalysis analysis = new CalibrationTriggerAnalysis(1000, 1000);
        analysis.addOutputChannelToITT(output("target/calibration.dat.calibrationtrigger").getChannel());
        Pipe pipe = Pipe.open();
        CalibrationTriggerGenerator generator =
            new CalibrationTriggerGenerator("Generator", 10, "target/calibration.dat");
        generator.setChannel(pipe.sink());
        run(analysis, generator, pipe, times.length);

        List requests = Records.read("target/calibration.dat.calibrationtrigger");
        assertEquals(3, requests.size());
        for (int i = 0; i < 3; i++) {
            TriggerRequestPayload r = (TriggerRequestPayload) requests.get(i);
            assertEquals(times[i], r.getFirstTimeUTC().getUTCTimeAsLong());
            assertEquals(times[i], r.getLastTimeUTC().getUTCTimeAsLong());
            assertEquals(1, r.toString().split("Hit time").length - 1);
            assertEquals(1, r.toString().split("element").length - 1);
        }
    }

    public void testOverlappingRequestsMergeAndAGapClosesTheWindow() throws Exception
    {
        long[][] windows = {{100, 200}, {150, 300}, {1000, 1100}, {5000, 5100}};
        FilePayloadDestination out = new FilePayloadDestination("target/requests.dat");
        for (int i = 0; i < windows.length; i++) {
            TriggerRequestPayload r = new TriggerRequestPayload();
            r.initialize(6, 2, 12, new SourceID4B(150), new UTCTime8B(windows[i][0]),
                         new UTCTime8B(windows[i][1]), new Vector(),
                         TriggerRequestPayloadFactory.createReadoutRequest(new SourceID4B(151), 4, new Vector()));
            r.writePayload(out);
        }
        IcetopTriggerAnalysis analysis = new IcetopTriggerAnalysis(1000, 1000);
        analysis.addOutputFileChannel("target/requests.dat.icetoptrigger");
        Pipe pipe = Pipe.open();
        IcetopTriggerGenerator generator = new IcetopTriggerGenerator("Generator", 10, "target/requests.dat");
        generator.setChannel(pipe.sink());
        run(analysis, generator, pipe, windows.length);

        List merged = Records.read("target/requests.dat.icetoptrigger");
        assertEquals(2, merged.size());
        String first = merged.get(0).toString();
        assertTrue(first, first.startsWith("Trigger request uid 6 trigger type 1 config 12 requestor 5000 first 100 last 300"));
        assertTrue(first, first.indexOf("2 payloads") > 0);
        assertTrue(merged.get(1).toString().indexOf("first 1000 last 1100") > 0);
    }

    public void testMonolithMergesTheRequestsOfItsInput() throws Exception
    {
        assertTrue(ProgramOutput.run(InitIcetopTrigger.class, new String[0])
                   .indexOf("Icetop : No Input Channels specified !!") >= 0);

        // the shower hit at 2000000 closes the first chain
        long[] times = {1000, 21000, 41000, 61000, 80000, 500000, 2000000, 2500000};
        Records.writeHits("target/monolith.dat", times, new int[] {4, 4, 4, 4, 2, 2, 4, 2});
        File out = new File("target/monolith.out");
        out.delete();
        Process p = ProgramOutput.start(InitIcetopTrigger.class,
                                        new String[] {"monolith.dat", "monolith.out"},
                                        new File("target"));
        long size = -1;
        for (int i = 0; i < 100 && (size != out.length() || size <= 0); i++) {
            size = out.length();
            Thread.sleep(300);
        }
        p.destroy();
        List merged = Records.read("target/monolith.out");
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
        IcetopMonolith monolith = new IcetopMonolith();
        monolith.addInputChannel(in.source());
        monolith.addOutputChannel(out.sink());
        monolith.initIcetopTrigger();
        long[] times = {1000, 400000, 800000};
        for (int i = 0; i < times.length; i++) {
            ByteBuffer hit = Records.hit(times[i], 2, i).getPayloadBuffer(true);
            while (hit.hasRemaining()) {
                in.sink().write(hit);
            }
        }
        // two merged calibration requests of one hit each: 96 + 128 bytes
        ByteBuffer merged = ByteBuffer.allocate(2 * 224);
        while (merged.hasRemaining()) {
            out.source().read(merged);
        }
        assertEquals(224, merged.getInt(0));
        assertEquals(1000, merged.getLong(8));
        assertEquals(400000, merged.getLong(224 + 8));
    }
}
