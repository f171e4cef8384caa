package icecube.daq.domhub.common;

/**
 * A failure of the DOR card driver or of the link through it to a DOM.
 */
public class DHDriverException extends Exception
{
    public DHDriverException(String message)
    {
        super(message);
    }

    public DHDriverException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
