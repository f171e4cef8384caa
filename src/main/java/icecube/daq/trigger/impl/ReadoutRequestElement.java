/*
 * An immutable holder, set only by its constructor, of one element's readout type, first and last
 * times, DOM and source; TriggerRequestPayload builds these when it decodes and reads them through
 * the getters when it encodes.
 */
package icecube.daq.trigger.impl;

import icecube.daq.payload.IDOMID;
import icecube.daq.payload.ISourceID;
import icecube.daq.payload.IUTCTime;
import icecube.daq.trigger.IReadoutRequestElement;

/**
 * One part of a readout request.
 */
public class ReadoutRequestElement
    implements IReadoutRequestElement
{
    private final int readoutType;
    private final IUTCTime first;
    private final IUTCTime last;
    private final IDOMID dom;
    private final ISourceID source;

    /**
     * Values are stored as given, without checks; a null time, DOM or source only fails later,
     * when the element is encoded or printed.
     */
    public ReadoutRequestElement(int readoutType, IUTCTime first, IUTCTime last, IDOMID dom,
                                 ISourceID source)
    {
        this.readoutType = readoutType;
        this.first = first;
        this.last = last;
        this.dom = dom;
        this.source = source;
    }

    public int getReadoutType()
    {
        return readoutType;
    }

    public IUTCTime getFirstTimeUTC()
    {
        return first;
    }

    public IUTCTime getLastTimeUTC()
    {
        return last;
    }

    public IDOMID getDomID()
    {
        return dom;
    }

    public ISourceID getSourceID()
    {
        return source;
    }
}
