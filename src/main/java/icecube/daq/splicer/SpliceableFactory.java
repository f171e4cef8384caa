package icecube.daq.splicer;

import java.nio.ByteBuffer;

/**
 * Cuts Spliceables out of the bytes a Splicer reads from a channel.
 */
public interface SpliceableFactory
{
    /**
     * Returns the Spliceable whose record starts at the buffer's position and advances the
     * position past it, or returns null, leaving the position alone, when the record is not
     * complete before the limit.
     *
     * @param buffer bytes read, from position to limit.
     * @return the next Spliceable, or null if its bytes have not all arrived.
     */
    Spliceable createSpliceable(ByteBuffer buffer);
}
