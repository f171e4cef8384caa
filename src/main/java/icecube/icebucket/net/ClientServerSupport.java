package icecube.icebucket.net;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import org.apache.commons.logging.Log;

/**
 * Text messages over byte channels, blocking or not: each message is ASCII text followed by CR
 * LF. Messages are read a byte at a time, so nothing after a message is consumed.
 */
public class ClientServerSupport
{
    private final ReadableByteChannel in;
    private final WritableByteChannel out;
    private final int maxLength;
    private final StringBuffer partial = new StringBuffer();
    private final ByteBuffer oneByte = ByteBuffer.allocate(1);
    private Log log;
    private String identity = "";
    private boolean eavesDropping;

    public ClientServerSupport(ByteChannel channel, int maxLength)
    {
        this(channel, channel, maxLength);
    }

    /**
     * @param in channel messages are read from, or null.
     * @param out channel messages are written to, or null.
     * @param maxLength the longest message, in characters.
     */
    public ClientServerSupport(ReadableByteChannel in, WritableByteChannel out, int maxLength)
    {
        this.in = in;
        this.out = out;
        this.maxLength = maxLength;
    }

    public void setLog(Log log)
    {
        this.log = log;
    }

    /** The name the eavesdropping log gives this side, such as "Client". */
    public void setIdentity(String identity)
    {
        this.identity = identity;
    }

    /** Whether each message read or written is logged at debug level. */
    public void setEavesDropping(boolean eavesDropping)
    {
        this.eavesDropping = eavesDropping;
    }

    /**
     * The next whole message, without its terminator, or null if none has arrived whole yet;
     * a part read is kept for the next call.
     *
     * @exception EOFException at the end of the stream.
     * @exception IOException if a message is longer than the longest allowed.
     */
    public String readMessage()
        throws IOException
    {
        while (true) {
            oneByte.clear();
            int n = in.read(oneByte);
            if (n < 0) {
                throw new EOFException(identity + ": end of stream");
            }
            if (n == 0) {
                return null;
            }
            char c = (char) (oneByte.get(0) & 0xff);
            if (c == '\n') {
                String message = partial.toString();
                partial.setLength(0);
                eavesDrop("read", message);
                return message;
            }
            if (c != '\r') {
                if (partial.length() == maxLength) {
                    throw new IOException(identity + ": message longer than " + maxLength);
                }
                partial.append(c);
            }
        }
    }

    /**
     * Writes the whole message, waiting on a non-blocking channel until it is out.
     */
    public void writeMessage(String message)
        throws IOException
    {
        ByteBuffer buffer = ByteBuffer.wrap((message + "\r\n").getBytes("US-ASCII"));
        while (buffer.hasRemaining()) {
            if (out.write(buffer) == 0) {
                Thread.yield();
            }
        }
        eavesDrop("wrote", message);
    }

    private void eavesDrop(String what, String message)
    {
        if (eavesDropping && log != null) {
            log.debug(identity + " " + what + " \"" + message + "\"");
        }
    }
}
