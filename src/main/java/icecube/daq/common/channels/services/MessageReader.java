package icecube.daq.common.channels.services;

import icecube.daq.common.channels.NoSuchFarEndException;
import icecube.icebucket.net.ClientServerSupport;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectableChannel;

/**
 * Reading client that gathers every message received into one buffer until clearMessages is
 * called.
 */
public class MessageReader
        extends LocatorClientSupport
        implements MessageReaderMBean
{
    /** Limiting message length. */
    private static final int DEFAULT_MESSAGE_LENGTH_LIMIT = 80;

    /** The carriage return that ends each listed message. */
    private static final String START_NEW_LINE = "\r";

    /** All messages read so far are merged together in this buffer. */
    private StringBuffer messages = new StringBuffer();

    /** The maximum length a string can be before its no longer a message. */
    private int messageLengthLimit;

    /** A reader of messages from a channel. */
    private ClientServerSupport readingSupport;

    public MessageReader()
    {
        this(DEFAULT_MESSAGE_LENGTH_LIMIT);
    }

    public MessageReader(int messageLengthLimit)
    {
        super(true);
        this.messageLengthLimit = messageLengthLimit;
    }

    public void clearMessages()
    {
        messages.delete(0, messages.length());
    }

    /**
     * Disconnects the channel and destroys the reading support.
     */
    public void disconnect()
            throws NoSuchFarEndException
    {
        // Dropping the support makes the next listMessages rebuild it around whatever channel is
        // connected then. The message buffer is kept.
        readingSupport = null;
        super.disconnect();
    }

    /**
     * Reads all available messages from the channel and returns every message
     * collected since the last clear, one per line.
     */
    public String listMessages()
            throws IOException
    {
        // Needs a connected, selectable channel, otherwise the channel is null or the cast fails.
        // The channel is made non-blocking so reads do not wait for data.
        if (null == readingSupport)
        {
            /* lazy construct the reading infrastructure */
            ReadableByteChannel channel = getReadableByteChannel();
            ((SelectableChannel)channel).configureBlocking(false);

            readingSupport =
                new ClientServerSupport(channel, null, messageLengthLimit);
        }

        String message = null;
        // Drains every complete message now available and stops at the first null.
        do
        {
            message = readingSupport.readMessage();
            if (null != message)
            {
                // The result is cumulative since the last clear, with each message ended by a
                // carriage return.
                messages.append(message).append(START_NEW_LINE);
            }
        } while (null != message);

        return messages.toString();
    }
}
