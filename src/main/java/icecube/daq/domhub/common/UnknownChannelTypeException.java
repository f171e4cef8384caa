package icecube.daq.domhub.common;

/**
 * No stream has that channel type.
 */
public class UnknownChannelTypeException extends Exception
{
    public UnknownChannelTypeException(String message)
    {
        super(message);
    }
}
