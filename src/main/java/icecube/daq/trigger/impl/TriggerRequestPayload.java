/*
 * Encodes and decodes a trigger request record. loadPayload walks the inherited record at fixed
 * offsets, rebuilds the readout request from its elements, and loads each nested payload through a
 * MasterPayloadFactory. initialize fills the same fields directly and drops any record. putBody
 * writes the fields back in exactly the order loadPayload reads them, and getBodyLength must count
 * exactly the bytes putBody writes.
 */
package icecube.daq.trigger.impl;

import icecube.daq.payload.IDOMID;
import icecube.daq.payload.ISourceID;
import icecube.daq.payload.IUTCTime;
import icecube.daq.payload.MasterPayloadFactory;
import icecube.daq.payload.impl.SourceID4B;
import icecube.daq.payload.impl.UTCTime8B;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.trigger.IReadoutRequest;
import icecube.daq.trigger.IReadoutRequestElement;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.DataFormatException;

/**
 * A trigger request: its uid, trigger type, configuration, requestor, first and last times, the
 * readout it asks for, and the payloads (hits or requests) it was formed from.
 */
public class TriggerRequestPayload
    extends Payload
{
    /**
     * 32 bytes for uid, trigger type, config id, requestor and the two times; 12 for the readout
     * request's source, uid and element count; 4 for the payload count: 48 in all.
     */
    private static final int FIXED_BODY_LENGTH = 32 + 12 + 4;
    /**
     * Each element is readout type 4 bytes, first and last times 8 each, DOM 8 and source 4.
     */
    private static final int ELEMENT_LENGTH = 32;

    private int uid;
    private int triggerType;
    private int configId;
    private ISourceID requestor;
    private long lastTime;
    private IReadoutRequest readoutRequest;
    private Vector payloads = new Vector();

    public TriggerRequestPayload()
    {
    }

    /**
     * Builds the request from its fields; the payloads are copied.
     */
    public void initialize(int uid, int triggerType, int configId, ISourceID requestor,
                           IUTCTime first, IUTCTime last, Vector payloads,
                           IReadoutRequest readoutRequest)
    {
        this.uid = uid;
        this.triggerType = triggerType;
        this.configId = configId;
        this.requestor = requestor;
        // The first time goes into the inherited utcTime, and lastTime holds the other end.
        utcTime = first.getUTCTimeAsLong();
        lastTime = last.getUTCTimeAsLong();
        this.payloads = new Vector(payloads);
        this.readoutRequest = readoutRequest;
        // With the record dropped and the object marked loaded, only these fields describe it; the
        // readoutRequest is shared with the caller, not copied.
        record = null;
        loaded = true;
    }

    public int getPayloadType()
    {
        return MasterPayloadFactory.TRIGGER_REQUEST;
    }

    public IUTCTime getFirstTimeUTC()
    {
        return new UTCTime8B(utcTime);
    }

    public IUTCTime getLastTimeUTC()
    {
        return new UTCTime8B(lastTime);
    }

    /**
     * Decodes the fields and the nested payloads, which are loaded too.
     */
    public void loadPayload()
        throws IOException, DataFormatException
    {
        checkRecord();
        try {
            // Record offsets: the body starts at 16, the readout request's source and uid sit at
            // 48 and 52, the element count at 56, and the elements start at 60.
            uid = record.getInt(16);
            triggerType = record.getInt(20);
            configId = record.getInt(24);
            requestor = new SourceID4B(record.getInt(28));
            lastTime = record.getLong(40);
            int n = record.getInt(56);
            Vector elements = new Vector();
            int offset = 60;
            for (int i = 0; i < n; i++, offset += ELEMENT_LENGTH) {
                elements.add(new ReadoutRequestElement(
                    record.getInt(offset), new UTCTime8B(record.getLong(offset + 4)),
                    new UTCTime8B(record.getLong(offset + 12)),
                    new DOMID8B(record.getLong(offset + 20)),
                    new SourceID4B(record.getInt(offset + 28))));
            }
            readoutRequest = new ReadoutRequest(new SourceID4B(record.getInt(48)),
                                                record.getInt(52), elements);
            // The payload count follows the last element: with 2 elements it sits at 60 + 2 * 32 =
            // 124, and the first nested payload starts at 128.
            n = record.getInt(offset);
            offset += 4;
            MasterPayloadFactory factory = new MasterPayloadFactory();
            payloads = new Vector();
            for (int i = 0; i < n; i++) {
                Payload payload = factory.createPayload(offset, record);
                payload.loadPayload();
                payloads.add(payload);
                // The first int of each nested payload is its own length, which moves offset on to
                // the next payload.
                offset += record.getInt(offset);
            }
            // The nested lengths must add up to exactly the end of the record, so trailing bytes
            // are an error.
            if (offset != record.limit()) {
                throw new DataFormatException("Trigger request ends at " + offset + " of " +
                                              record.limit() + " bytes");
            }
        } catch (IndexOutOfBoundsException e) {
            // Absolute ByteBuffer reads past the limit throw IndexOutOfBoundsException, so a short
            // record becomes a DataFormatException and loaded is left as it was.
            throw new DataFormatException("Trigger request cut short: " + e.getMessage());
        }
        loaded = true;
    }

    protected int getBodyLength()
    {
        // This must equal what putBody writes: for example, one element and one nested payload of
        // length 100 give 48 + 32 + 100 = 180.
        int length = FIXED_BODY_LENGTH +
            ELEMENT_LENGTH * readoutRequest.getReadoutRequestElements().size();
        for (Iterator i = payloads.iterator(); i.hasNext();) {
            length += ((Payload) i.next()).getPayloadLength();
        }
        return length;
    }

    protected void putBody(ByteBuffer buffer)
    {
        buffer.putInt(uid).putInt(triggerType).putInt(configId).putInt(requestor.getSourceID());
        buffer.putLong(utcTime).putLong(lastTime);
        List elements = readoutRequest.getReadoutRequestElements();
        // The request's own source and uid come before its element count, matching the offsets 48
        // to 56 that loadPayload reads.
        buffer.putInt(readoutRequest.getSourceID().getSourceID()).putInt(readoutRequest.getUID());
        buffer.putInt(elements.size());
        for (Iterator i = elements.iterator(); i.hasNext();) {
            IReadoutRequestElement e = (IReadoutRequestElement) i.next();
            IDOMID dom = e.getDomID();
            buffer.putInt(e.getReadoutType()).putLong(e.getFirstTimeUTC().getUTCTimeAsLong());
            buffer.putLong(e.getLastTimeUTC().getUTCTimeAsLong()).putLong(dom.getDomIDAsLong());
            buffer.putInt(e.getSourceID().getSourceID());
        }
        buffer.putInt(payloads.size());
        for (Iterator i = payloads.iterator(); i.hasNext();) {
            buffer.put(((Payload) i.next()).getPayloadBuffer(true));
        }
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("Trigger request uid " + uid + " trigger type " +
                                           triggerType + " config " + configId + " requestor " +
                                           requestor.getSourceID() + " first " + utcTime +
                                           " last " + lastTime);
        sb.append("\n  readout request source ").append(readoutRequest.getSourceID().getSourceID())
            .append(" uid ").append(readoutRequest.getUID());
        for (Iterator i = readoutRequest.getReadoutRequestElements().iterator(); i.hasNext();) {
            IReadoutRequestElement e = (IReadoutRequestElement) i.next();
            sb.append("\n    element readout type ").append(e.getReadoutType())
                .append(" first ").append(e.getFirstTimeUTC().getUTCTimeAsLong())
                .append(" last ").append(e.getLastTimeUTC().getUTCTimeAsLong())
                .append(" DOM ").append(Long.toHexString(e.getDomID().getDomIDAsLong()))
                .append(" source ").append(e.getSourceID().getSourceID());
        }
        sb.append("\n  ").append(payloads.size()).append(" payloads");
        for (Iterator i = payloads.iterator(); i.hasNext();) {
            // Line breaks inside each nested payload's text are indented one more level, so those
            // lines stay under this request.
            sb.append("\n    ").append(i.next().toString().replaceAll("\n", "\n    "));
        }
        return sb.toString();
    }
}
