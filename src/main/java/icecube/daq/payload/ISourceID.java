package icecube.daq.payload;

/**
 * The id of the component a payload or request comes from.
 */
public interface ISourceID
{
    int getSourceID();
}
