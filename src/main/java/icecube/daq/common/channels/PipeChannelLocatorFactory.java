/*
 * Connects locators inside one process with NIO pipes. The factory keeps one shared map from a
 * normalized end key to a pipe, and each locator it creates records the pipes it has handed out,
 * so a reader and a writer can receive the two ends of one pipe. The shared map is guarded by
 * synchronizing on it, and each locator's map is guarded by that locator's monitor. A get opens a
 * new pipe when none exists or the wanted end is closed, and a close drops the shared entry once
 * both ends are closed.
 */
package icecube.daq.common.channels;

import java.io.IOException;
import java.nio.channels.Pipe;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.HashMap;
import java.util.Map;

public class PipeChannelLocatorFactory implements ChannelLocatorFactory
{
    /**
     * Maps a normalized EndKey to a Pipe and is shared by every locator this factory creates.
     */
    private final Map pipes = new HashMap();

    public PipeChannelLocatorFactory()
    {
        super();
    }

    public ChannelLocator createChannelLocator(final String type, final int id)
    {
        if(null == type) {
            throw new NullPointerException("type can not be 'null'");
        }

        return new BoundLocator(type, id);
    }

    private void addPipe(final EndKey endKey, final Pipe pipe)
    {
        final EndKey pipesKey;

        // A reader's key is normalized through getOtherEnd, so a reader and a writer share one
        // pipe whenever that key equals the writer's own key.
        if(!endKey.isReadable())
        {
            pipesKey = endKey;
        }
        else {
            pipesKey = endKey.getOtherEnd();
        }

        synchronized(pipes)
        {
            pipes.put(pipesKey, pipe);
        }
    }

    private Pipe findPipe(final EndKey endKey)
    {
        final EndKey pipesKey;

        if(!endKey.isReadable())
            pipesKey = endKey;
        else
            pipesKey = endKey.getOtherEnd();
        final Pipe pipe;

        synchronized(pipes)
        {
            pipe = (Pipe)pipes.get(pipesKey);
        }
        
        return pipe;
    }

    private void removePipe(final EndKey endKey, final Pipe pipe)
    {
        final EndKey pipesKey;

        if(!endKey.isReadable())
            pipesKey = endKey;
        else
            pipesKey = endKey.getOtherEnd();

        // A pipe that has already been replaced for a new connection leaves the new one in place.
        synchronized(pipes)
        {
            if(pipes.get(pipesKey) == pipe)
                pipes.remove(pipesKey);
        }
    }

    private class BoundLocator extends ChannelLocatorSupport
    {
        /**
         * Keyed by the key before normalization, so the readable and writable ends toward the same
         * far end are kept apart.
         */
        private final Map locatedChannels = new HashMap();

        BoundLocator(final String type, final int id)
        {
            super(type, id);
        }

        public synchronized void closeReadableByteChannel(final FarEnd farEnd)
                throws NoSuchFarEndException
        {
            final EndKey endKey = new EndKey(this, farEnd, true);

            final Pipe pipe = (Pipe)locatedChannels.get(endKey);
            // Closing a far end that this locator never got, or has already closed, throws.
            if(null == pipe)
                throw new NoSuchFarEndException();

            try
            {
                // Only the source is closed here; the pipe leaves the shared map once the sink is
                // also closed. For example, if the writer closes first, nothing is removed, and
                // the reader's later close removes it.
                pipe.source().close();

                locatedChannels.remove(endKey);

                if(!pipe.sink().isOpen())
                    removePipe(endKey, pipe);
            }
            catch ( final IOException e)
            {
                // Because the close comes before the remove, an IOException leaves the entry
                // recorded in locatedChannels.
                e.printStackTrace();
            }
        }

        public synchronized void closeWritableByteChannel(final FarEnd farEnd)
                throws NoSuchFarEndException
        {
            final EndKey endKey = new EndKey(this, farEnd, false);

            final Pipe pipe = (Pipe)locatedChannels.get(endKey);
            if(null == pipe)
                throw new NoSuchFarEndException();

            try
            {
                pipe.sink().close();

                locatedChannels.remove(endKey);
                if(!pipe.source().isOpen())
                    removePipe(endKey, pipe);
            }
            catch ( final IOException e)
            {
                e.printStackTrace();
            }
        }

        public synchronized ReadableByteChannel getReadableByteChannel(final FarEnd farEnd,
                final ChannelLocatorListener listener)
                throws NoSuchFarEndException
        {
            final EndKey endKey = new EndKey(this, farEnd, true);

            // Holding the pipes lock across find and add stops two locators from both opening a
            // pipe for one connection; the lock order is the locator first, then pipes, and
            // findPipe and addPipe re-enter the same monitor.
            synchronized(pipes)
            {
                Pipe pipe = findPipe(endKey);

                try
                {
                    // A closed source means this side's earlier connection ended, so a new pipe
                    // replaces it in the shared map; the old pipe's later removePipe then leaves
                    // the new one in place.
                    if(null == pipe || !pipe.source().isOpen())
                    {
                        pipe = Pipe.open();

                        PipeChannelLocatorFactory.this.addPipe(endKey, pipe);
                    }

                    locatedChannels.put(endKey, pipe);

                    // The channel is returned synchronously, and this locator never calls the
                    // listener.
                    return pipe.source();
                }
                catch ( final IOException e)
                {
                    e.printStackTrace();
                }

                // Reached only when Pipe.open or the source check throws IOException, which is
                // printed.
                return null;
            }
        }

        public synchronized WritableByteChannel getWritableByteChannel(final FarEnd farEnd,
                final ChannelLocatorListener listener)
                throws NoSuchFarEndException
        {
            final EndKey endKey = new EndKey(this, farEnd, false);

            synchronized(pipes)
            {
                Pipe pipe = findPipe(endKey);

                try
                {
                    // The writer side mirrors the reader side, checking that the sink is still
                    // open instead of the source.
                    if(null == pipe || !pipe.sink().isOpen())
                    {
                        pipe = Pipe.open();

                        PipeChannelLocatorFactory.this.addPipe(endKey, pipe);
                    }

                    locatedChannels.put(endKey, pipe);

                    return pipe.sink();
                }
                catch(final IOException e)
                {
                    e.printStackTrace();
                }

                return null;
            }
        }
    }
}
