package icecube.icebucket.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A server socket, listening on all interfaces from construction, and the thread that serves
 * it: run() selects on its Selector, runs the tasks queued with invokeLater, and after a select
 * that has ready keys, the tasks queued with invokeWhenReady. The subclass's select handler is
 * queued that way first; it handles the selected keys and queues itself again.
 */
public abstract class RunnableServerSocket
    implements Runnable
{
    private final ServerSocketChannel serverChannel;
    private final Selector selector;
    private final List later = new ArrayList();
    private final List whenReady = new ArrayList();
    private volatile boolean terminated;
    private volatile Thread thread;

    /**
     * @exception IllegalStateException if the port can't be listened on.
     */
    public RunnableServerSocket(int port)
    {
        try {
            selector = Selector.open();
            serverChannel = ServerSocketChannel.open();
            serverChannel.socket().setReuseAddress(true);
            serverChannel.socket().bind(new InetSocketAddress(port));
            serverChannel.configureBlocking(false);
            serverChannel.register(selector, SelectionKey.OP_ACCEPT);
        } catch (IOException e) {
            throw new IllegalStateException("Can't listen on port " + port + ": " + e);
        }
    }

    /** The task that handles the selected keys. */
    protected abstract Runnable getSelectHandler();

    protected Selector getSelector()
    {
        return selector;
    }

    /** Runs the task on the server thread, soon. */
    protected void invokeLater(Runnable task)
    {
        synchronized (later) {
            later.add(task);
        }
        selector.wakeup();
    }

    /**
     * Runs the task on the server thread and waits for it; on the server thread itself, or once
     * the server has ended, it runs at once.
     */
    protected void invokeAndWait(final Runnable task)
    {
        if (Thread.currentThread() == thread || terminated) {
            task.run();
            return;
        }
        final boolean[] done = new boolean[1];
        invokeLater(new Runnable() {
            public void run()
            {
                try {
                    task.run();
                } finally {
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            while (!done[0] && !terminated) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    // keep waiting
                }
            }
        }
    }

    /** Runs the task once, after the next select that finds ready keys. */
    protected void invokeWhenReady(Runnable task)
    {
        synchronized (whenReady) {
            whenReady.add(task);
        }
    }

    public int getPort()
    {
        return serverChannel.socket().getLocalPort();
    }

    /** Stops serving and closes the listening socket, which is free again on return. */
    public void terminate()
    {
        terminated = true;
        try {
            serverChannel.close();
        } catch (IOException e) {
            // closed anyway
        }
        selector.wakeup();
        Thread server = thread;
        if (server != null && server != Thread.currentThread()) {
            try {
                server.join(5000);
            } catch (InterruptedException e) {
                // return without waiting
            }
        }
    }

    public void run()
    {
        thread = Thread.currentThread();
        invokeWhenReady(getSelectHandler());
        while (!terminated) {
            try {
                selector.select();
                runAll(later);
                if (!selector.selectedKeys().isEmpty()) {
                    runAll(whenReady);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            selector.close();
        } catch (IOException e) {
            // closed anyway
        }
    }

    private static void runAll(List tasks)
    {
        List copy;
        synchronized (tasks) {
            copy = new ArrayList(tasks);
            tasks.clear();
        }
        for (Iterator i = copy.iterator(); i.hasNext();) {
            try {
                ((Runnable) i.next()).run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
