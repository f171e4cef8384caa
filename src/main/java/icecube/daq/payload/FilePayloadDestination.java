package icecube.daq.payload;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes payload records to a new file, for PayloadReader to read back.
 */
public class FilePayloadDestination
    extends ChannelPayloadDestination
{
    public FilePayloadDestination(String fileName)
        throws IOException
    {
        super(new FileOutputStream(fileName).getChannel());
    }
}
