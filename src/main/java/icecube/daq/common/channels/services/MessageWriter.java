package icecube.daq.common.channels.services;

import icecube.daq.common.channels.NoSuchFarEndException;
import icecube.icebucket.net.ClientServerSupport;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Writing client that sends single messages over the located channel.
 */
public class MessageWriter
        extends LocatorClientSupport
        implements MessageWriterMBean
{
    /** Limiting message length. */
    public static final int DEFAULT_MESSAGE_LENGTH_LIMIT = 80;

    /** The maximum length a string can be before its no longer a message. */
    private int messageLengthLimit;

    /** A message writer instance. */
    private ClientServerSupport writingSupport;

    public MessageWriter()
    {
        this(DEFAULT_MESSAGE_LENGTH_LIMIT);
    }

    public MessageWriter(int messageLengthLimit)
    {
        super(false);
        this.messageLengthLimit = messageLengthLimit;
    }

    /**
     * Writes a single message to the writable channel.
     * @param message the message to write.
     */
    public void writeMessage(String message)
            throws IOException
    {
        // Needs a connected, selectable channel, otherwise the channel is null or the cast fails.
        // The support built here is kept until disconnect.
        if (null == writingSupport)
        {
            /* lazy construct the writing infrastructure */
            WritableByteChannel channel = getWritableByteChannel();
            ((SelectableChannel)channel).configureBlocking(false);
            writingSupport = new ClientServerSupport(null, channel, messageLengthLimit);
        }
        writingSupport.writeMessage(message);
    }

    public void disconnect()
            throws NoSuchFarEndException
    {
        // Dropping the support makes the next write rebuild it around the newly connected channel.
        writingSupport = null;
        super.disconnect();
    }
}
