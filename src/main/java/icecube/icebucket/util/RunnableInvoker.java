package icecube.icebucket.util;

import java.util.LinkedList;

/**
 * An Invoker that runs its tasks one at a time, in the order given, on the thread that runs it,
 * until terminate() is called. A task that throws does not stop the others.
 */
public class RunnableInvoker
    implements Invoker, Runnable
{
    private final LinkedList queue = new LinkedList();
    private boolean terminated;

    public synchronized void invokeLater(Runnable task)
    {
        queue.addLast(task);
        notifyAll();
    }

    public synchronized void terminate()
    {
        terminated = true;
        notifyAll();
    }

    public void run()
    {
        while (true) {
            Runnable task;
            synchronized (this) {
                while (queue.isEmpty() && !terminated) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // keep waiting
                    }
                }
                if (terminated) {
                    return;
                }
                task = (Runnable) queue.removeFirst();
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
