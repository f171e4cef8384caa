package icecube.daq.payload.test;

import icecube.daq.monolith.PayloadDumper;
import icecube.daq.payload.FilePayloadDestination;
import icecube.daq.payload.PayloadReader;
import icecube.daq.payload.impl.SourceID4B;
import icecube.daq.payload.impl.UTCTime8B;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.trigger.IReadoutRequestElement;
import icecube.daq.trigger.impl.DOMID8B;
import icecube.daq.trigger.impl.HitPayload;
import icecube.daq.trigger.impl.TriggerRequestPayload;
import icecube.daq.trigger.impl.TriggerRequestPayloadFactory;

import java.io.EOFException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * Payload records written, read back and dumped.
 */
public class PayloadRecordsTest extends TestCase
{
    public void testHitFileReadsBack() throws Exception
    {
        Records.writeHits("target/hits-roundtrip.dat", new long[] {100, 250}, new int[] {4, 2});
        List hits = Records.read("target/hits-roundtrip.dat");
        assertEquals(2, hits.size());
        HitPayload second = (HitPayload) hits.get(1);
        assertEquals(250, second.getPayloadTimeUTC().getUTCTimeAsLong());
        assertEquals(2, second.getTriggerType());
        assertEquals(Records.hit(250, 2, 1).getPayloadBuffer(true), second.getPayloadBuffer(true));
    }

    public void testTriggerRequestWithNestedHitsRoundTrips() throws Exception
    {
        Vector hits = new Vector();
        hits.add(Records.hit(1000, 4, 7));
        hits.add(Records.hit(1500, 4, 8));
        Vector elements = new Vector();
        elements.add(TriggerRequestPayloadFactory.createReadoutRequestElement(
            1, new UTCTime8B(1000), new UTCTime8B(1500), new DOMID8B(100L), new SourceID4B(152)));
        TriggerRequestPayload request = new TriggerRequestPayload();
        request.initialize(6, 2, 12, new SourceID4B(150), new UTCTime8B(1000), new UTCTime8B(1500),
                           hits, TriggerRequestPayloadFactory.createReadoutRequest(
                               new SourceID4B(151), 4, elements));
        hits.clear();
        elements.clear();
        request.writePayload(new FilePayloadDestination("target/request-roundtrip.dat"));

        List read = Records.read("target/request-roundtrip.dat");
        assertEquals(1, read.size());
        TriggerRequestPayload back = (TriggerRequestPayload) read.get(0);
        assertEquals(1500, back.getLastTimeUTC().getUTCTimeAsLong());
        assertEquals(request.toString(), back.toString());
        assertTrue(back.toString(), back.toString().indexOf("Hit time 1500 trigger type 4 source 8") > 0);
        assertTrue(back.toString().indexOf("element readout type 1 first 1000 last 1500") > 0);
        assertEquals(96 + 2 * 32, back.getPayloadBuffer(true).remaining());
    }

    public void testDumpOfTwoRecords() throws Exception
    {
        Records.writeHits("target/hits-dump.dat", new long[] {10, 20}, new int[] {4, 2});
        PayloadDumper.main(new String[] {"target/hits-dump.dat", "target/hits-dump.txt"});
        List lines = Files.readAllLines(Paths.get("target/hits-dump.txt"));
        assertEquals(2, lines.size());
        assertEquals("Hit time 10 trigger type 4 source 0 DOM 5d0000", lines.get(0));
        assertEquals("Hit time 20 trigger type 2 source 1 DOM 5d0001", lines.get(1));
    }

    public void testTruncatedRecordEndsReading() throws Exception
    {
        FileOutputStream out = new FileOutputStream("target/truncated.dat");
        out.write(Records.hit(10, 4, 0).getPayloadBuffer(true).array(), 0, 20);
        out.close();
        PayloadReader reader = new PayloadReader("target/truncated.dat");
        reader.open();
        try {
            reader.readNextPayload(ByteBuffer.allocate(4096));
            fail("a truncated record was read");
        } catch (EOFException e) {
            // expected
        }
    }
}
