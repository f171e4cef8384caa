package icecube.daq.splicer;

/**
 * A SplicerListener that does nothing, to override in part.
 */
public class SplicerAdapter
    implements SplicerListener
{
    public void stopped(SplicerChangedEvent event)
    {
    }

    public void disposed(SplicerChangedEvent event)
    {
    }
}
