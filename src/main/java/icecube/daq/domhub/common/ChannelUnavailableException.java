package icecube.daq.domhub.common;

/**
 * The card or wire pair is not there or not cabled.
 */
public class ChannelUnavailableException extends Exception
{
    public ChannelUnavailableException(String message)
    {
        super(message);
    }
}
