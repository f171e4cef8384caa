package icecube.daq.splicer;

import java.util.EventObject;

/**
 * A change of a Splicer's state; the source is the Splicer.
 */
public class SplicerChangedEvent
    extends EventObject
{
    public SplicerChangedEvent(Splicer source)
    {
        super(source);
    }
}
