package icecube.daq.common.channels.services;

import icecube.daq.common.channels.ChannelLocationEvent;
import icecube.daq.common.channels.ChannelLocator;
import icecube.daq.common.channels.ChannelLocatorFactory;
import icecube.daq.common.channels.ChannelLocatorListener;
import icecube.daq.common.channels.NoSuchFarEndException;
import icecube.iceboss.jndi.JVMPrivateClient;

import java.nio.channels.Channel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Base for an agent that opens one channel to a far end through a locator taken from the JVM's
 * private JNDI space. Whether it reads or writes is fixed at construction.
 */
public abstract class LocatorClientSupport
        extends JVMPrivateClient
        implements LocatorClientSupportMBean
{
    /** Indicates the content for which the Channel is being opened. */
    private String content;

    /** The Id of the far end. */
    private int farId;

    /** The type of the far end. */
    private String farType;

    /** The channel locator, created on first use by the factory bound into
     * the JNDI registry. */
    private ChannelLocator locator;

    /** This object listens for channel location events in order to cache the
     * channel for later use. */
    private LocatorListener locatorListener;

    /** The Id of the near end. */
    private int nearId;

    /** The type of the near end. */
    private String nearType;

    protected LocatorClientSupport(boolean reader)
    {
        locatorListener = new LocatorListener(reader);
    }

    /**
     * Looks up a channel locator in the JVM's private JNDI space and uses this
     * locator to attempt either a read or write connection (depending upon the
     * construction) to the far-end of this agent's channel.
     */
    public void connect() throws NoSuchFarEndException
    {
        // farId is an int and reads as 0 until set, so only the type and content are checked here.
        if ((null == farType) || (null == content))
        {
            throw new IllegalStateException(
                    "Type and Content must be defined before" +
                    " the connect method is invoked.");
        }
        locatorListener.connect();
    }

    public void disconnect() throws NoSuchFarEndException
    {
        // Calling this before the type and content are set does nothing and throws nothing.
        if ((null == farType) || (null == content)) { return; }

        locatorListener.disconnect();
    }

    protected ReadableByteChannel getReadableByteChannel()
    {
        return locatorListener.getReadableByteChannel();
    }

    /**
     * Returns the agent's content.
     */
    public String getContent()
    {
        return content;
    }

    public int getFarId()
    {
        return farId;
    }

    public String getFarType()
    {
        return farType;
    }

    /**
     * Returns the channel locator, creating it on first use.
     */
    protected ChannelLocator getLocator()
    {
        if (null == locator)
        {
            ChannelLocatorFactory factory = (ChannelLocatorFactory) getObject();
            // getObject is expected to yield the factory bound into JNDI. A missing binding fails
            // here rather than in the locator call.
            if (null == factory)
            {
                throw new NullPointerException(
                        "The ChannelLocatorFactory is not bound into the JNDI" +
                        " registry.");
            }
            // The locator is built once, with the near type and Id as they are at this moment.
            // Setting them later has no effect on the cached locator, so set them before the first
            // connect or disconnect.
            locator = factory.createChannelLocator(nearType, nearId);
        }
        return locator;
    }

    public int getNearId()
    {
        return nearId;
    }

    public String getNearType()
    {
        return nearType;
    }

    protected WritableByteChannel getWritableByteChannel()
    {
        return locatorListener.getWritableByteChannel();
    }

    public boolean isConnected()
    {
        return locatorListener.isConnected();
    }

    /**
     * Sets the agent's content.
     * @param content the content.
     */
    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * Sets the far-end's Id.
     * @param farId the far-end's Id.
     */
    public void setFarId(int farId)
    {
        this.farId = farId;
    }

    /**
     * Sets the far-end's type.
     * @param farType the far-end's type.
     */
    public void setFarType(String farType)
    {
        this.farType = farType;
    }

    /**
     * Sets the near-end's Id.
     * @param nearId the near-end's Id.
     */
    public void setNearId(int nearId)
    {
        this.nearId = nearId;
    }

    /**
     * Sets the near-end's type.
     * @param nearType the near-end's type.
     */
    public void setNearType(String nearType)
    {
        this.nearType = nearType;
    }

    private class LocatorListener
            implements ChannelLocatorListener
    {
        /** The channel cached when it is located. */
        private Channel channel;

        /** A flag indicating whether the cached channel is to be used for reading. */
        private boolean reader;

        private LocatorListener(boolean reader)
        {
            this.reader = reader;
        }

        /**
         * Caches the channel found by the locator if and only if its not
         * already cached.
         * @param event the fact a channel was located.
         */
        private synchronized void channelLocated(ChannelLocationEvent event)
        {
            // The first located channel wins, so a later event never replaces a channel that is
            // already cached.
            if (null == channel)
            {
                channel = event.getChannel();
            }
        }

        /**
         * Removes the cached channel.
         */
        private synchronized void clearChannel()
        {
            channel = null;
        }

        private synchronized void connect() throws NoSuchFarEndException
        {
            // An open cached channel is reused, so connecting twice does no second lookup. A
            // closed one is dropped so a fresh lookup is made.
            if (null != channel)
            {
                if (channel.isOpen()) { return; }
                channel = null;
            }
            if (reader)
            {
                // The returned value overwrites anything channelLocated cached during this call.
                // If it is null, a later located event fills the cache instead.
                channel = getLocator().getReadableByteChannel(farType, farId,
                        content, this);
            }
            else
            {
                channel = getLocator().getWritableByteChannel(farType, farId,
                        content, this);
            }
        }

        /**
         * The cache is cleared only after the locator close call returns. If that call throws, the
         * old channel stays cached.
         */
        private void disconnect() throws NoSuchFarEndException
        {
            if (reader)
            {
                getLocator().closeReadableByteChannel(farType, farId, content);
            }
            else
            {
                getLocator().closeWritableByteChannel(farType, farId, content);
            }
            locatorListener.clearChannel();
        }

        /**
         * A closed channel is discarded here, so callers get null rather than a closed channel.
         */
        private synchronized Channel getChannel()
        {
            if (null != channel)
            {
                if (!channel.isOpen()) { channel = null; }
            }
            return channel;
        }

        private ReadableByteChannel getReadableByteChannel()
        {
            if (!reader)
            {
                throw new UnsupportedOperationException(
                        "This operation is only supported for reading clients.");
            }
            // This is null when no channel has been located yet or the cached one has closed.
            return (ReadableByteChannel) getChannel();
        }

        private WritableByteChannel getWritableByteChannel()
        {
            if (reader)
            {
                throw new UnsupportedOperationException(
                        "This operation is only supported for writing clients.");
            }
            return (WritableByteChannel) getChannel();
        }

        private boolean isConnected()
        {
            if (null == channel) { return false; }

            // A non-socket channel counts as connected as soon as it is cached. A SocketChannel
            // must also have finished connecting.
            if (!(channel instanceof SocketChannel)) { return true; }

            return ((SocketChannel) channel).isConnected();
        }

        /** @see icecube.daq.common.channels.ChannelLocatorListener */
        public void readableByteChannelLocated(ChannelLocationEvent event)
        {
            // Readable and writable events share one cache, since each listener serves only one
            // direction.
            channelLocated(event);
        }

        /** @see icecube.daq.common.channels.ChannelLocatorListener */
        public void writableByteChannelLocated(ChannelLocationEvent event)
        {
            channelLocated(event);
        }
    }
}
