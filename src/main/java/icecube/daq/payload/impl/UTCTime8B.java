package icecube.daq.payload.impl;

import icecube.daq.payload.IUTCTime;

/**
 * A UTC time held in 8 bytes; ordered by time.
 */
public class UTCTime8B
    implements IUTCTime, Comparable
{
    private final long time;

    public UTCTime8B(long time)
    {
        this.time = time;
    }

    public UTCTime8B(IUTCTime time)
    {
        this(time.getUTCTimeAsLong());
    }

    /**
     * A time to fill in; there is no pool to return it to, so this is a new time of 0.
     */
    public static UTCTime8B getFromPool()
    {
        return new UTCTime8B(0L);
    }

    public long getUTCTimeAsLong()
    {
        return time;
    }

    public int compareTo(Object other)
    {
        long otherTime = ((IUTCTime) other).getUTCTimeAsLong();
        return time < otherTime ? -1 : (time == otherTime ? 0 : 1);
    }

    public String toString()
    {
        return Long.toString(time);
    }
}
