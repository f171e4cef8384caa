/*
 * Reads and writes the body of one hit record: loadPayload checks the length of the inherited
 * record and decodes the fields from fixed offsets, and putBody writes them back in the same
 * order, so those two and getBodyLength have to change together.
 */
package icecube.daq.trigger.impl;

import icecube.daq.payload.MasterPayloadFactory;
import icecube.daq.payload.splicer.Payload;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;

/**
 * A hit: its time, trigger type (4 shower, 2 calibration), source and DOM.
 */
public class HitPayload
    extends Payload
{
    private int triggerType;
    private int sourceId;
    private long domId;

    public HitPayload()
    {
    }

    public int getPayloadType()
    {
        return MasterPayloadFactory.HIT;
    }

    public void loadPayload()
        throws IOException, DataFormatException
    {
        checkRecord();
        // A record that is not exactly the envelope plus the 16-byte body is rejected before any
        // field is read.
        if (record.limit() != ENVELOPE_LENGTH + getBodyLength()) {
            throw new DataFormatException("Hit record of " + record.limit() + " bytes");
        }
        triggerType = record.getInt(16);
        sourceId = record.getInt(20);
        domId = record.getLong(24);
        loaded = true;
    }

    public int getTriggerType()
    {
        return triggerType;
    }

    /**
     * Trigger type 4 bytes, source 4, DOM 8.
     */
    protected int getBodyLength()
    {
        return 16;
    }

    protected void putBody(ByteBuffer buffer)
    {
        buffer.putInt(triggerType).putInt(sourceId).putLong(domId);
    }

    public String toString()
    {
        return "Hit time " + utcTime + " trigger type " + triggerType + " source " + sourceId +
            " DOM " + Long.toHexString(domId);
    }
}
