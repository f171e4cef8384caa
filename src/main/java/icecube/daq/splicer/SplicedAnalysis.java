package icecube.daq.splicer;

import java.util.List;

/**
 * What a Splicer hands its merged list to.
 */
public interface SplicedAnalysis
{
    /**
     * The factory that cuts this analysis's Spliceables out of the channels' bytes.
     */
    SpliceableFactory getFactory();

    /**
     * Called on the splicer's thread after Spliceables have been appended.
     *
     * @param splicedObjects the Spliceables kept, oldest first; it only grows at the end and only
     * loses entries at the start, and does not change during the call.
     * @param decrement the number of entries removed from the start since the previous call.
     */
    void execute(List splicedObjects, int decrement);
}
