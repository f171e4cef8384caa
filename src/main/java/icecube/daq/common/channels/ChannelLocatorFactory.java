package icecube.daq.common.channels;

/**
 * Makes the ChannelLocator of a near end.
 */
public interface ChannelLocatorFactory
{
    /**
     * @exception NullPointerException if type is null.
     */
    ChannelLocator createChannelLocator(String type, int id);
}
