package icecube.daq.domhub.common;

/**
 * The DOM is not in the run state the request needs.
 */
public class InvalidRunStateException extends Exception
{
    public InvalidRunStateException(String message)
    {
        super(message);
    }
}
