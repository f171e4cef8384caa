package icecube.daq.payload.impl;

import icecube.daq.payload.ISourceID;

/**
 * A source id held in 4 bytes.
 */
public class SourceID4B
    implements ISourceID
{
    private final int id;

    public SourceID4B(int id)
    {
        this.id = id;
    }

    public int getSourceID()
    {
        return id;
    }
}
