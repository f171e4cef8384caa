package icecube.daq.splicer;

import java.io.IOException;
import java.nio.channels.SelectableChannel;

/**
 * Merges the Spliceables read from several channels into one ordered list and hands it to a
 * SplicedAnalysis.
 */
public interface Splicer
{
    void addSpliceableChannel(SelectableChannel channel)
        throws IOException;

    void addSplicerListener(SplicerListener listener);

    void start();

    /**
     * Stops after the current execute; the listeners' stopped() follows. May be called from
     * inside execute.
     */
    void stop();

    /**
     * Releases the thread and the channels; the listeners' disposed() follows. May be called from
     * inside a listener's stopped().
     */
    void dispose();

    /**
     * Tells the splicer that nothing before the given Spliceable is needed any longer, so the
     * entries before it may be dropped from the list. May be called from inside execute.
     */
    void setEarliestPlaceOfInterest(Spliceable spliceable);
}
