/*
 * Sleeps for the run length on its own thread, then calls setTakeData(false) on the throughput
 * reader so its select loop ends; an interrupt only prints the exception and leaves the reader
 * running.
 */
package icecube.daq.domhub.test;

public class DataThroughputTimer implements Runnable 
{
    private long runlength = 10*1000;//10 seconds
    private DataThroughputTh dataThread;
    
    DataThroughputTimer(long runlength, DataThroughputTh dataThread)
    {
        this.runlength = (runlength * 1000);//convert to milliseconds
        this.dataThread = dataThread;
    }

    public void run()
    {
        try
        {
            Thread.sleep(runlength);
            dataThread.setTakeData(false);//inform app thread it is done
        }
        catch(InterruptedException ie)
        {
            System.out.println(ie);
        }
    }
}
