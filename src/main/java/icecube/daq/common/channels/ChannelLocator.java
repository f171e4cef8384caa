package icecube.daq.common.channels;

import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * A locator hands out the reading or writing side of a connection to a FarEnd. Each operation has
 * two forms: one takes a FarEnd, and the other takes its type, id and content. The get methods
 * also come with and without a listener. A null return means the channel is not yet available. In
 * that case, a listener, if one was given, is the only way to receive it. Callers must accept null
 * even from the forms without a listener, because an implementation may resolve every request
 * asynchronously. Close applies only to a connection this locator has open for that FarEnd.
 */
public interface ChannelLocator
{
    /**
     * Close a ReadableByteChannel associated with the specified FarEnd.
     * @param farEnd The FarEnd associated with the connection to close.
     * @throws NoSuchFarEndException If there is no open connection for the specified FarEnd.
     */
    void closeReadableByteChannel(FarEnd farEnd)
            throws NoSuchFarEndException;

    /**
     * Close a ReadableByteChannel associated with the specified FarEnd.
     * @param type The type of the FarEnd associated with the connection to close.
     * @param id The id of the FarEnd associated with the connection to close.
     * @param content The content of the FarEnd associated with the connection to close.
     * @throws NoSuchFarEndException If there is no open connection for the specified FarEnd.
     */
    void closeReadableByteChannel(String type, int id, String content)
            throws NoSuchFarEndException;

    /**
     * Close a WritableByteChannel associated with the specified FarEnd.
     * @param farEnd The FarEnd associated with the connection to close.
     * @throws NoSuchFarEndException If there is no open connection for the specified FarEnd.
     */
    void closeWritableByteChannel(FarEnd farEnd)
            throws NoSuchFarEndException;

    /**
     * Close a WritableByteChannel associated with the specified FarEnd.
     * @param type The type of the FarEnd associated with the connection to close.
     * @param id The id of the FarEnd associated with the connection to close.
     * @param content The content of the FarEnd associated with the connection to close.
     * @throws NoSuchFarEndException If there is no open connection for the specified FarEnd.
     */
    void closeWritableByteChannel(String type, int id, String content)
            throws NoSuchFarEndException;
    
    /**
     * Get a ReadableByteChannel associated with the specified FarEnd.
     * @param farEnd The FarEnd associated with the requested ReadableByteChannel.
     * @return the ReadableByteChannel if it can be resolved synchronously or null if not.
     * @throws NoSuchFarEndException If the specified FarEnd is invalid.
     */
    ReadableByteChannel getReadableByteChannel(FarEnd farEnd)
            throws NoSuchFarEndException;

    /**
     * Get a ReadableByteChannel associated with the specified FarEnd.
     * @param farEnd The FarEnd associated with the requested ReadableByteChannel.
     * @param listener Called when the ReadableByteChannel can be supplied.
     * @return the ReadableByteChannel if it can be resolved synchronously or null if not.
     * @throws NoSuchFarEndException If the specified FarEnd is invalid.
     */
    ReadableByteChannel getReadableByteChannel(FarEnd farEnd,
                                               ChannelLocatorListener listener)
            throws NoSuchFarEndException;

    /**
     * Get a ReadableByteChannel associated with the specified FarEnd.
     * @param type The type of the FarEnd associated with the requested ReadableByteChannel.
     * @param id The id of the FarEnd associated with the requested ReadableByteChannel.
     * @param content The content of the FarEnd associated with the requested ReadableByteChannel.
     * @return the ReadableByteChannel if it can be resolved synchronously or null if not.
     * @throws NoSuchFarEndException If the specified FarEnd is invalid.
     */
    ReadableByteChannel getReadableByteChannel(String type, int id,
                                               String content)
            throws NoSuchFarEndException;

    /**
     * Get a ReadableByteChannel associated with the specified FarEnd.
     * @param type The type of the FarEnd associated with the requested ReadableByteChannel.
     * @param id The id of the FarEnd associated with the requested ReadableByteChannel.
     * @param content The content of the FarEnd associated with the requested ReadableByteChannel.
     * @param listener Called when the ReadableByteChannel can be supplied.
     * @return the ReadableByteChannel if it can be resolved synchronously or null if not.
     * @throws NoSuchFarEndException If the specified FarEnd is invalid.
     */
    ReadableByteChannel getReadableByteChannel(String type, int id,
                                               String content,
                                               ChannelLocatorListener listener)
            throws NoSuchFarEndException;

    /**
     * Get a WritableByteChannel associated with the specified FarEnd.
     * @param farEnd The FarEnd associated with the requested WritableByteChannel.
     * @return the WritableByteChannel if it can be resolved synchronously or null if not.
     * @throws NoSuchFarEndException If the specified FarEnd is invalid.
     */
    WritableByteChannel getWritableByteChannel(FarEnd farEnd)
            throws NoSuchFarEndException;
    
    /**
     * Get a WritableByteChannel associated with the specified FarEnd.
     * @param farEnd The FarEnd associated with the requested WritableByteChannel.
     * @param listener Called when the WritableByteChannel can be supplied.
     * @return the WritableByteChannel if it can be resolved synchronously or null if not.
     * @throws NoSuchFarEndException If the specified FarEnd is invalid.
     */
    WritableByteChannel getWritableByteChannel(FarEnd farEnd,
                                               ChannelLocatorListener listener)
            throws NoSuchFarEndException;

    /**
     * Get a WritableByteChannel associated with the specified FarEnd.
     * @param type The type of the FarEnd associated with the requested WritableByteChannel.
     * @param id The id of the FarEnd associated with the requested WritableByteChannel.
     * @param content The content of the FarEnd associated with the requested WritableByteChannel.
     * @return the WritableByteChannel if it can be resolved synchronously or null if not.
     * @throws NoSuchFarEndException If the specified FarEnd is invalid.
     */
    WritableByteChannel getWritableByteChannel(String type, int id,
                                               String content)
            throws NoSuchFarEndException;

    /**
     * Get a WritableByteChannel associated with the specified FarEnd.
     * @param type The type of the FarEnd associated with the requested WritableByteChannel.
     * @param id The id of the FarEnd associated with the requested WritableByteChannel.
     * @param content The content of the FarEnd associated with the requested WritableByteChannel.
     * @param listener Called when the WritableByteChannel can be supplied.
     * @return the WritableByteChannel if it can be resolved synchronously or null if not.
     * @throws NoSuchFarEndException If the specified FarEnd is invalid.
     */
    WritableByteChannel getWritableByteChannel(String type, int id,
                                               String content,
                                               ChannelLocatorListener listener)
            throws NoSuchFarEndException;
}
