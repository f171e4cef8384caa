package icecube.daq.payload;

import icecube.daq.payload.splicer.Payload;

import java.io.IOException;

/**
 * Where payloads are written.
 */
public abstract class PayloadDestination
{
    /**
     * Writes one payload.
     *
     * @param fromFields write what the loaded fields hold rather than the bytes it was read from.
     * @param payload the payload.
     * @return the number of bytes or characters written.
     */
    public abstract int writePayload(boolean fromFields, Payload payload)
        throws IOException;
}
