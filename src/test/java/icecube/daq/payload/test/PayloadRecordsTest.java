/*
 * Checks PayloadDumper's text for two hits written by Records, and that PayloadReader throws
 * EOFException on a record cut short.
 */
package icecube.daq.payload.test;

import icecube.daq.monolith.PayloadDumper;
import icecube.daq.payload.PayloadReader;

import java.io.EOFException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import junit.framework.TestCase;

/**
 * Payload records dumped, and a truncated one.
 */
public class PayloadRecordsTest extends TestCase
{
    public void testDumpOfTwoRecords() throws Exception
    {
        Records.writeHits("target/hits-dump.dat", new long[] {10, 20}, new int[] {4, 2});
        PayloadDumper.main(new String[] {"target/hits-dump.dat", "target/hits-dump.txt"});
        List lines = Files.readAllLines(Paths.get("target/hits-dump.txt"));
        assertEquals(2, lines.size());
        // Records.hit sets source to the index and DOM to 0x5d0000 plus it, so the second hit
        // reads source 1 and DOM 5d0001.
        assertEquals("Hit time 10 trigger type 4 source 0 DOM 5d0000", lines.get(0));
        assertEquals("Hit time 20 trigger type 2 source 1 DOM 5d0001", lines.get(1));
    }

    public void testTruncatedRecordEndsReading() throws Exception
    {
        FileOutputStream out = new FileOutputStream("target/truncated.dat");
        // Only 20 of the hit's 32 bytes are written, so the record's length field claims more
        // bytes than the file holds.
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
