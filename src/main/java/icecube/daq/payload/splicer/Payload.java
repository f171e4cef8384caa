package icecube.daq.payload.splicer;

import icecube.daq.payload.IUTCTime;
import icecube.daq.payload.PayloadDestination;
import icecube.daq.payload.impl.UTCTime8B;
import icecube.daq.splicer.Spliceable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;

/**
 * A payload record (layout in the icecube.daq.payload package), either read from bytes, whose
 * fields loadPayload() decodes, or built from its fields. Payloads are spliced by time.
 */
public abstract class Payload
    implements Spliceable
{
    /** Length of the envelope: record length, payload type and time. */
    protected static final int ENVELOPE_LENGTH = 16;

    /** The record as read, index 0 its first byte; null for a payload built from fields. */
    protected ByteBuffer record;
    /** Time of the payload: a hit's time, a request's first time. */
    protected long utcTime;
    /** Whether the fields hold the record's contents. */
    protected boolean loaded;

    /**
     * Sets the record this payload reads its fields from; its time is known at once.
     */
    public void setPayloadBuffer(ByteBuffer record)
    {
        this.record = record;
        utcTime = record.getLong(8);
        loaded = false;
    }

    public abstract int getPayloadType();

    public IUTCTime getPayloadTimeUTC()
    {
        return new UTCTime8B(utcTime);
    }

    /**
     * Decodes the fields from the record.
     */
    public abstract void loadPayload()
        throws IOException, DataFormatException;

    protected abstract int getBodyLength();

    protected abstract void putBody(ByteBuffer buffer);

    /**
     * The whole record, at position 0: the bytes read, or, if asked for and loaded or built from
     * fields, the record encoded from the fields.
     */
    public ByteBuffer getPayloadBuffer(boolean fromFields)
    {
        if (record != null && (!fromFields || !loaded)) {
            return record.duplicate();
        }
        int length = getPayloadLength();
        ByteBuffer buffer = ByteBuffer.allocate(length);
        buffer.putInt(length).putInt(getPayloadType()).putLong(utcTime);
        putBody(buffer);
        buffer.flip();
        return buffer;
    }

    /**
     * Length of the whole record, without encoding it: the fields encode to as many bytes as the
     * record they were read from.
     */
    public int getPayloadLength()
    {
        return loaded || record == null ? ENVELOPE_LENGTH + getBodyLength() : record.limit();
    }

    public int writePayload(boolean fromFields, PayloadDestination destination)
        throws IOException
    {
        return destination.writePayload(fromFields, this);
    }

    public int writePayload(PayloadDestination destination)
        throws IOException
    {
        return writePayload(false, destination);
    }

    /**
     * Checks that the record is there, of this payload's type and of its stated length.
     */
    protected void checkRecord()
        throws DataFormatException
    {
        if (record == null || record.limit() < ENVELOPE_LENGTH ||
            record.getInt(0) != record.limit() || record.getInt(4) != getPayloadType()) {
            throw new DataFormatException("No whole record of payload type " + getPayloadType());
        }
    }

    public int compareTo(Object other)
    {
        long otherTime = ((Payload) other).utcTime;
        return utcTime < otherTime ? -1 : (utcTime == otherTime ? 0 : 1);
    }
}
