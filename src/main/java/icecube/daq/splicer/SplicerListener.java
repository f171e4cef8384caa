package icecube.daq.splicer;

import java.util.EventListener;

/**
 * Told when a Splicer has stopped and when it has been disposed.
 */
public interface SplicerListener
    extends EventListener
{
    void stopped(SplicerChangedEvent event);

    void disposed(SplicerChangedEvent event);
}
