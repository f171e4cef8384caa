/*
 * A base for ChannelLocator implementations that leaves four methods abstract: closing by FarEnd,
 * and getting by FarEnd with a listener. Each overload taking type, id and content builds a new
 * FarEnd and delegates, and each get without a listener passes null as the listener. Subclasses
 * such as the pipe locator therefore implement only the FarEnd forms, and they inherit their own
 * type and id from ConnectionEnd.
 */
package icecube.daq.common.channels;

import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

abstract class ChannelLocatorSupport
        extends ConnectionEnd
        implements ChannelLocator
{
    protected ChannelLocatorSupport(final String type, final int id)
    {
        super(type, id);
    }

    public void closeReadableByteChannel(final String type, final int id,
                                         final String content)
            throws NoSuchFarEndException
    {
        // A fresh FarEnd is built on each call, so a close finds the channel from an earlier get
        // only if the subclass matches far ends by value rather than by identity.
        closeReadableByteChannel(new FarEnd(type, id, content));
    }

    public void closeWritableByteChannel(final String type, final int id,
                                         final String content)
            throws NoSuchFarEndException
    {
        closeWritableByteChannel(new FarEnd(type, id, content));
    }

    public ReadableByteChannel getReadableByteChannel(final FarEnd farEnd)
            throws NoSuchFarEndException
    {
        // The subclass decides what a null listener means; the delayed factory's locator, for
        // example, treats it as a request to answer at once on the caller's thread.
        return getReadableByteChannel(farEnd, null);
    }

    public ReadableByteChannel getReadableByteChannel(final String type,
                                                      final int id,
                                                      final String content)
            throws NoSuchFarEndException
    {
        return getReadableByteChannel(new FarEnd(type, id, content), null);
    }

    public ReadableByteChannel getReadableByteChannel(final String type,
                                                      final int id,
                                                      final String content,
                                                      final ChannelLocatorListener listener)
            throws NoSuchFarEndException
    {
        // The listener is passed through unchanged; this class never calls it itself.
        return getReadableByteChannel(new FarEnd(type, id, content), listener);
    }

    public WritableByteChannel getWritableByteChannel(final FarEnd farEnd)
            throws NoSuchFarEndException
    {
        return getWritableByteChannel(farEnd, null);
    }

    public WritableByteChannel getWritableByteChannel(final String type,
                                                      final int id,
                                                      final String content)
            throws NoSuchFarEndException
    {
        return getWritableByteChannel(new FarEnd(type, id, content), null);
    }

    public WritableByteChannel getWritableByteChannel(final String type,
                                                      final int id,
                                                      final String content,
                                                      final ChannelLocatorListener listener)
            throws NoSuchFarEndException
    {
        // The same delegation applies to writable channels as to readable ones.
        return getWritableByteChannel(new FarEnd(type, id, content), listener);
    }
}
