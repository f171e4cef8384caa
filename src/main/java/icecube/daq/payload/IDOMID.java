package icecube.daq.payload;

/**
 * The id of a DOM.
 */
public interface IDOMID
{
    long getDomIDAsLong();
}
