/*
 * Merges Spliceables from several non-blocking channels into one ordered list on a single
 * background thread. Each pass selects for up to 100 ms and reads ready channels into per-channel
 * buffers that the factory cuts into queued Spliceables. It then appends whatever merge() allows,
 * calls execute, and drops the entries before the place of interest. start() moves the state to
 * Started and stop() to Stopping; the end of a pass turns Stopping into Stopped and fires
 * stopped(), and dispose() sets Disposed. The thread waits while Stopped and ends once Disposed.
 */
package icecube.daq.splicer;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A Splicer with one thread, started by start(), that reads all its channels through a Selector.
 * The bytes of each channel are cut into Spliceables by the analysis's factory; each channel is
 * taken to deliver its Spliceables in order. A Spliceable is appended to the list when it is the
 * least of the channels' next ones and every other channel either has one waiting or has been
 * silent for IDLE_WAIT milliseconds, so a channel with nothing to say does not hold the others
 * back.
 */
public class StandardSplicer
    implements Splicer
{
    /** Milliseconds after which a silent channel no longer holds the merge back. */
    private static final long IDLE_WAIT = 1000;

    private static final int STOPPED = 0;
    private static final int STARTED = 1;
    private static final int STOPPING = 2;
    private static final int DISPOSED = 3;
    /**
     * Indexed by the state constants, so its order must match their values.
     */
    private static final String[] STATE_NAMES = {"Stopped", "Started", "Stopping", "Disposed"};

    private final SplicedAnalysis analysis;
    private final List inputs = new ArrayList();
    private final List listeners = new ArrayList();
    /**
     * Read and changed only on the splicer thread, by merge, execute and truncate.
     */
    private final List spliced = new ArrayList();
    private Selector selector;
    private Thread thread;
    private int state = STOPPED;
    /**
     * Set from any thread under the lock; truncate takes it and clears it after each execute, so
     * it applies once.
     */
    private Spliceable interest;
    /**
     * Counts the entries truncate removed, handed to the next execute and then reset.
     */
    private int decrement;

    /** One channel with its unread bytes and its Spliceables not yet appended. */
    private static final class Input
    {
        private final SelectableChannel channel;
        /**
         * When this fills, read() doubles it, so a record longer than the current capacity can
         * still complete.
         */
        private ByteBuffer buffer = ByteBuffer.allocate(65536);
        private final LinkedList waiting = new LinkedList();
        /**
         * Time of the last read that got bytes. start() resets it, so at first every channel
         * counts as active for up to IDLE_WAIT.
         */
        private long lastRead;

        private Input(SelectableChannel channel)
        {
            this.channel = channel;
        }
    }

    public StandardSplicer(SplicedAnalysis analysis)
    {
        this.analysis = analysis;
    }

    public synchronized void addSpliceableChannel(SelectableChannel channel)
        throws IOException
    {
        // Opened on the first channel; until then the thread sleeps instead of selecting.
        if (selector == null) {
            selector = Selector.open();
        }
        // A channel must be non-blocking to register with a selector. The Input is attached so
        // read() finds its buffer from the key.
        channel.configureBlocking(false);
        Input input = new Input(channel);
        channel.register(selector, SelectionKey.OP_READ, input);
        inputs.add(input);
    }

    public synchronized void addSplicerListener(SplicerListener listener)
    {
        listeners.add(listener);
    }

    public synchronized void start()
    {
        // A disposed splicer cannot be restarted.
        if (state == DISPOSED) {
            return;
        }
        state = STARTED;
        for (Iterator i = inputs.iterator(); i.hasNext();) {
            ((Input) i.next()).lastRead = System.currentTimeMillis();
        }
        // One thread serves the splicer's whole life. A later start() only changes the state, and
        // notifyAll wakes the thread waiting in Stopped.
        if (thread == null) {
            thread = new Thread(new Runnable() {
                public void run()
                {
                    splice();
                }
            }, "Splicer");
            thread.start();
        }
        notifyAll();
    }

    public synchronized void stop()
    {
        // The thread finishes its current pass before it sees Stopping. wakeup cuts the select
        // short so this happens without the 100 ms wait.
        if (state == STARTED) {
            state = STOPPING;
            if (selector != null) {
                selector.wakeup();
            }
        }
    }

    public void forceStop()
    {
        stop();
    }

    public void dispose()
    {
        synchronized (this) {
            if (state == DISPOSED) {
                return;
            }
            // Closing the selector wakes a blocked select, and the next selector call throws; the
            // thread then sees Disposed and returns. notifyAll does the same for a thread waiting
            // while Stopped.
            state = DISPOSED;
            for (Iterator i = inputs.iterator(); i.hasNext();) {
                close(((Input) i.next()).channel);
            }
            if (selector != null) {
                close(selector);
            }
            notifyAll();
        }
        // Fired outside the lock on the caller's thread.
        fire(false);
    }

    public synchronized void setEarliestPlaceOfInterest(Spliceable spliceable)
    {
        interest = spliceable;
    }

    public synchronized String getStateString()
    {
        return STATE_NAMES[state];
    }

    /** The splicer's thread. */
    private void splice()
    {
        while (true) {
            synchronized (this) {
                while (state == STOPPED) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (state == DISPOSED) {
                    return;
                }
            }
            try {
                if (selector != null) {
                    selector.select(100);
                    read();
                } else {
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                // Disposal closes the selector and channels, so the exception is expected then.
                // Any other exception is printed, and the pass carries on to merge.
                synchronized (this) {
                    if (state == DISPOSED) {
                        return;
                    }
                }
                e.printStackTrace();
            }
            if (merge() > 0) {
                // Runs without the lock, so execute may call stop() or
                // setEarliestPlaceOfInterest().
                analysis.execute(spliced, decrement);
                // Reset before truncate, so only what truncate removes now reaches the next
                // execute.
                decrement = 0;
                truncate();
            }
            boolean stopped;
            synchronized (this) {
                stopped = state == STOPPING;
                if (stopped) {
                    state = STOPPED;
                }
            }
            if (stopped) {
                // Fired outside the lock, so stopped() may call dispose(); the next loop then sees
                // Disposed and returns.
                fire(true);
            }
        }
    }

    private void read() throws IOException
    {
        for (Iterator i = selector.selectedKeys().iterator(); i.hasNext();) {
            SelectionKey key = (SelectionKey) i.next();
            // Without removing it, the key would stay in the selected set on the next pass.
            i.remove();
            Input input = (Input) key.attachment();
            if (input.buffer.remaining() == 0) {
                // For example, a full 65536-byte buffer becomes 131072 bytes holding the same
                // 65536 bytes at its start.
                ByteBuffer bigger = ByteBuffer.allocate(input.buffer.capacity() * 2);
                input.buffer.flip();
                input.buffer = bigger.put(input.buffer);
            }
            if (((ReadableByteChannel) input.channel).read(input.buffer) > 0) {
                input.lastRead = System.currentTimeMillis();
            }
            // After the flip, position to limit are the unread bytes. The factory returns null on
            // an incomplete record, and compact keeps that partial record for the next read.
            input.buffer.flip();
            Spliceable s;
            while ((s = analysis.getFactory().createSpliceable(input.buffer)) != null) {
                input.waiting.add(s);
            }
            input.buffer.compact();
        }
    }

    /** Appends what can be appended in order; returns how many. */
    private int merge()
    {
        int added = 0;
        long now = System.currentTimeMillis();
        while (true) {
            Input least = null;
            for (Iterator i = inputs.iterator(); i.hasNext();) {
                Input input = (Input) i.next();
                // The comparison is strict, so on a tie the channel added earlier wins.
                if (!input.waiting.isEmpty() && (least == null ||
                    ((Spliceable) input.waiting.getFirst()).compareTo(least.waiting.getFirst()) < 0)) {
                    least = input;
                }
            }
            if (least == null) {
                return added;
            }
            for (Iterator i = inputs.iterator(); i.hasNext();) {
                Input input = (Input) i.next();
                // A channel with nothing queued blocks the merge while it has read within
                // IDLE_WAIT. For example, with A holding time 5 and B empty but read 300 ms ago,
                // nothing is appended; once B has been silent for 1000 ms, A's 5 is appended.
                if (input.waiting.isEmpty() && now - input.lastRead < IDLE_WAIT) {
                    return added;
                }
            }
            spliced.add(least.waiting.removeFirst());
            added++;
        }
    }

    /** Drops the entries before the earliest place of interest set during execute. */
    private void truncate()
    {
        Spliceable first;
        synchronized (this) {
            first = interest;
            interest = null;
        }
        if (first != null) {
            for (int i = 0; i < spliced.size(); i++) {
                // Matches by identity, not compareTo. If the object is not in the list, nothing is
                // dropped; if it is at index 3, entries 0 to 2 go and decrement grows by 3.
                if (spliced.get(i) == first) {
                    spliced.subList(0, i).clear();
                    decrement += i;
                    break;
                }
            }
        }
    }

    private void fire(boolean stopped)
    {
        List copy;
        synchronized (this) {
            // The copy lets callbacks run without the lock and add listeners without disturbing
            // this iteration.
            copy = new ArrayList(listeners);
        }
        SplicerChangedEvent event = new SplicerChangedEvent(this);
        for (Iterator i = copy.iterator(); i.hasNext();) {
            SplicerListener listener = (SplicerListener) i.next();
            if (stopped) {
                listener.stopped(event);
            } else {
                listener.disposed(event);
            }
        }
    }

    private static void close(Closeable c)
    {
        // Errors are ignored so that one failing close does not keep the others from closing.
        try {
            c.close();
        } catch (IOException e) {
        }
    }
}
