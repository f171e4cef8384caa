package icecube.daq.trigger.impl;

import icecube.daq.payload.IDOMID;

/**
 * A DOM id held in 8 bytes.
 */
public class DOMID8B
    implements IDOMID
{
    private final long id;

    public DOMID8B(long id)
    {
        this.id = id;
    }

    public long getDomIDAsLong()
    {
        return id;
    }
}
