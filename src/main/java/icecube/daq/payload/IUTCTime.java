package icecube.daq.payload;

/**
 * A UTC time.
 */
public interface IUTCTime
{
    long getUTCTimeAsLong();
}
