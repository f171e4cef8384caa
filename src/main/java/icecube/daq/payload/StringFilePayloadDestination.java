/*
 * Writes each payload's toString() text as one line to a text file opened at construction,
 * flushing after every payload.
 */
package icecube.daq.payload;

import icecube.daq.payload.splicer.Payload;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes a readable text dump of each payload to a new file.
 */
public class StringFilePayloadDestination
    extends PayloadDestination
{
    private final PrintWriter out;

    public StringFilePayloadDestination(String fileName)
        throws IOException
    {
        out = new PrintWriter(new FileWriter(fileName));
    }

    public int writePayload(boolean fromFields, Payload payload)
        throws IOException
    {
        String text = payload.toString();
        out.println(text);
        out.flush();
        // PrintWriter does not throw on write errors, so checking after the flush is how a failed
        // write surfaces.
        if (out.checkError()) {
            throw new IOException("Can't write the payload dump");
        }
        // The count is characters of the text, not bytes, and leaves out the line separator.
        return text.length();
    }
}
