package icecube.daq.trigger.impl;

import icecube.daq.payload.ISourceID;
import icecube.daq.trigger.IReadoutRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A readout request: its elements, from a source, for a trigger.
 */
public class ReadoutRequest
    implements IReadoutRequest
{
    private final ISourceID source;
    private final int uid;
    private final List elements;

    /**
     * @param elements the IReadoutRequestElements, which are copied.
     */
    public ReadoutRequest(ISourceID source, int uid, Collection elements)
    {
        this.source = source;
        this.uid = uid;
        this.elements = new ArrayList(elements);
    }

    public ISourceID getSourceID()
    {
        return source;
    }

    public int getUID()
    {
        return uid;
    }

    public List getReadoutRequestElements()
    {
        return elements;
    }
}
