package icecube.daq.domhub.common;

/**
 * No DOM with that id is on a powered channel.
 */
public class DOMUnavailableException extends Exception
{
    public DOMUnavailableException(String message)
    {
        super(message);
    }
}
