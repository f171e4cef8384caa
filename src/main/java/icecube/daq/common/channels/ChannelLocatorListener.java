package icecube.daq.common.channels;

import java.util.EventListener;

/**
 * Receives channels that a ChannelLocator could not return synchronously. Each callback fires once
 * per located channel, on whatever thread resolved it.
 */
public interface ChannelLocatorListener extends EventListener
{
    /**
     * Called when a ReadableByteChannel has been located.
     * @param event The ChannelLocationEvent describing the located channel.
     */
    void readableByteChannelLocated(ChannelLocationEvent event);

    /**
     * Called when a WritableByteChannel has been located.
     * @param event The ChannelLocationEvent describing the located channel.
     */
    void writableByteChannelLocated(ChannelLocationEvent event);
}
