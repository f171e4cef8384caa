package icecube.icebucket.util;

/**
 * Runs tasks on some other thread.
 */
public interface Invoker
{
    /**
     * Queues the task to run later; returns at once.
     */
    void invokeLater(Runnable task);
}
