package icecube.daq.payload;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;

/**
 * Reads the records of a payload file one by one.
 */
public class PayloadReader
{
    private final String fileName;
    private DataInputStream in;

    public PayloadReader(String fileName)
    {
        this.fileName = fileName;
    }

    public void open()
        throws IOException
    {
        in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
    }

    /**
     * Puts the next whole record into the buffer at its position and moves the position past it.
     *
     * @exception java.io.EOFException at the end of the file, or within a record.
     * @exception DataFormatException if the record's length is impossible or exceeds the buffer.
     */
    public void readNextPayload(ByteBuffer buffer)
        throws IOException, DataFormatException
    {
        int length = in.readInt();
        if (length < 16 || length > buffer.remaining()) {
            throw new DataFormatException("Payload record length " + length + " in " + fileName +
                                          " is below 16 or above the " + buffer.remaining() +
                                          " bytes left in the buffer");
        }
        byte[] record = new byte[length - 4];
        in.readFully(record);
        buffer.putInt(length).put(record);
    }

    /**
     * Closes the file; a reader that was never opened has nothing to close.
     */
    public void close()
        throws IOException
    {
        if (in != null) {
            in.close();
        }
    }
}
