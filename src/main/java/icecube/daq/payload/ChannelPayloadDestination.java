/*
 * Writes each payload's whole record to one WritableByteChannel. The record is either the bytes as
 * read or the bytes encoded from the payload's loaded fields.
 */
package icecube.daq.payload;

import icecube.daq.payload.splicer.Payload;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

/**
 * Writes each payload's record whole to a channel.
 */
public class ChannelPayloadDestination
    extends PayloadDestination
{
    private final WritableByteChannel channel;

    public ChannelPayloadDestination(WritableByteChannel channel)
    {
        this.channel = channel;
    }

    public int writePayload(boolean fromFields, Payload payload)
        throws IOException
    {
        ByteBuffer record = payload.getPayloadBuffer(fromFields);
        // Counted before writing, because the loop drains remaining() to zero.
        int length = record.remaining();
        // Locking the channel keeps records written from several threads from interleaving. A
        // write may take only part of the buffer, hence the loop.
        synchronized (channel) {
            while (record.hasRemaining()) {
                channel.write(record);
            }
        }
        return length;
    }
}
