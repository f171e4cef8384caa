package icecube.daq.payload;

import icecube.daq.payload.splicer.Payload;
import icecube.daq.splicer.Spliceable;
import icecube.daq.splicer.SpliceableFactory;
import icecube.daq.trigger.impl.HitPayload;
import icecube.daq.trigger.impl.TriggerRequestPayload;

import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;

/**
 * Makes the payload that a record's type names: 1 HitPayload, 2 TriggerRequestPayload.
 */
public class MasterPayloadFactory
    implements SpliceableFactory
{
    public static final int HIT = 1;
    public static final int TRIGGER_REQUEST = 2;

    /**
     * The payload of the record at an absolute offset, not yet loaded; it holds a copy of the
     * record's bytes.
     */
    public Payload createPayload(int offset, ByteBuffer buffer)
        throws DataFormatException
    {
        int length = buffer.getInt(offset);
        int type = buffer.getInt(offset + 4);
        Payload payload;
        if (type == HIT) {
            payload = new HitPayload();
        } else if (type == TRIGGER_REQUEST) {
            payload = new TriggerRequestPayload();
        } else {
            throw new DataFormatException("Unknown payload type " + type);
        }
        if (length < 16 || offset + length > buffer.limit()) {
            throw new DataFormatException("Payload record length " + length + " is impossible");
        }
        ByteBuffer source = buffer.duplicate();
        source.limit(offset + length).position(offset);
        ByteBuffer record = ByteBuffer.allocate(length);
        record.put(source).flip();
        payload.setPayloadBuffer(record);
        return payload;
    }

    /**
     * The payload of the next whole record; a record of an unknown type is skipped.
     */
    public Spliceable createSpliceable(ByteBuffer buffer)
    {
        while (buffer.remaining() >= 16 && buffer.remaining() >= buffer.getInt(buffer.position())) {
            int start = buffer.position();
            buffer.position(start + Math.max(16, buffer.getInt(start)));
            try {
                return createPayload(start, buffer);
            } catch (DataFormatException e) {
                System.out.println("Skipping payload record: " + e.getMessage());
            }
        }
        return null;
    }
}
