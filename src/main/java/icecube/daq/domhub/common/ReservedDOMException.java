package icecube.daq.domhub.common;

/**
 * The DOM is held under another reservation.
 */
public class ReservedDOMException extends Exception
{
    public ReservedDOMException(String message)
    {
        super(message);
    }
}
