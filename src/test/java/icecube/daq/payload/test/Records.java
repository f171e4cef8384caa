package icecube.daq.payload.test;

import icecube.daq.payload.FilePayloadDestination;
import icecube.daq.payload.MasterPayloadFactory;
import icecube.daq.payload.PayloadReader;
import icecube.daq.payload.splicer.Payload;

import java.io.EOFException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Hit records made from the layout in the payload package's javadoc, and payload files written
 * and read through the project's own classes.
 */
public class Records
{
    /** A hit at time, of trigger type, from source, loaded. */
    public static Payload hit(long time, int triggerType, int source) throws Exception
    {
        ByteBuffer record = ByteBuffer.allocate(32);
        record.putInt(32).putInt(1).putLong(time).putInt(triggerType).putInt(source)
            .putLong(0x5d0000L + source);
        Payload hit = new MasterPayloadFactory().createPayload(0, record);
        hit.loadPayload();
        return hit;
    }

    /** Writes hits at the given times and trigger types through FilePayloadDestination. */
    public static void writeHits(String file, long[] times, int[] types) throws Exception
    {
        FilePayloadDestination out = new FilePayloadDestination(file);
        for (int i = 0; i < times.length; i++) {
            hit(times[i], types[i], i).writePayload(out);
        }
    }

    /** All the payloads of a file, loaded, through PayloadReader and MasterPayloadFactory. */
    public static List read(String file) throws Exception
    {
        PayloadReader reader = new PayloadReader(file);
        reader.open();
        List payloads = new ArrayList();
        ByteBuffer buffer = ByteBuffer.allocate(32000);
        try {
            while (true) {
                buffer.clear();
                reader.readNextPayload(buffer);
                Payload p = new MasterPayloadFactory().createPayload(0, buffer);
                p.loadPayload();
                payloads.add(p);
            }
        } catch (EOFException e) {
            reader.close();
        }
        return payloads;
    }
}
