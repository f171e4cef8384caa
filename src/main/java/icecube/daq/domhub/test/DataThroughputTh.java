/*
 * Measures how many bytes per second a DOM hub application streams to a client. run looks the hub
 * up over RMI, reserves each chosen DOM and puts it in run state 4, asks for one to three server
 * channels per DOM, and collects a non-blocking SocketChannel and an address for each. It then
 * connects them all, registers them with one Selector and starts a DataThroughputTimer thread,
 * which later calls setTakeData(false) to end the select loop. readData, called only from that
 * loop, adds up the bytes read; when the loop ends, run closes the channels and prints totals from
 * byteCount and the start and end times.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMSocketChannel;
import icecube.daq.domhub.common.DOMStatusList;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.rmi.Naming;
import java.util.Iterator;

/**
 * Description: Class to measure the data throughput from the
 *              DOMHubApplication.
 *
 */
public class DataThroughputTh implements Runnable
{
    private String rmiHost="localhost";
    /**
     * Requested DOM count. run lowers it to the hub's DOM count when fewer DOMs are available, and
     * the per-DOM average divides by it.
     */
    private int numDOMs = 1;
    /**
     * Streams per DOM: 1 gives channel type 1, 2 gives types 1 and 3, and 3 gives types 1, 3 and
     * 2; any other value is treated as 1.
     */
    private int numStreams = 1;
    /**
     * Run length in seconds, handed to DataThroughputTimer, which turns it into milliseconds.
     */
    private long time = 30;//seconds
    private DOMHubCom dhc;
    /**
     * Reused for every read. Its content is dropped and only the read count is kept, so each read
     * takes at most 20000 bytes.
     */
    private ByteBuffer bb = ByteBuffer.allocate(20000);
    /**
     * Reservation byte passed to reserveDOM, chgDOMRunState and every getServerChannel call, so
     * all of them act under the same reservation.
     */
    public byte reservation=(byte)1;
    public byte runstate = (byte)4;//run state data taking
    /**
     * Written by the timer thread and read by the select loop; it is volatile so the loop sees the
     * change.
     */
    private volatile boolean keepTakingData = true;
    private long startTime, endTime;
    /**
     * Updated only by readData on the thread running run.
     */
    private long byteCount = 0L;
    private Selector selector;
    /**
     * Number of filled slots in the socket and address arrays; it also bounds the connect,
     * register and close loops.
     */
    private int arrayIndex = 0;

    /**
     * Constructor
     */
    DataThroughputTh(String rmiHost, int numDOMs,  int numStreams,
                     long time)
    {
        this.rmiHost = rmiHost;
        this.numDOMs = numDOMs;
        this.numStreams = numStreams;
        this.time = time;
    }

    /**
     * Any exception from the lookup, the setup or the loop is printed to standard output and ends
     * run.
     */
    public void run()
    {
        String rmiString = "rmi://"+rmiHost+"/domhubapp";

        try
        {
            dhc = (DOMHubCom) Naming.lookup(rmiString);
            DOMStatusList dsl = dhc.getDOMStatusList();
            System.out.println("Found available DOMs: " +
                               dsl.getDOMCount());
            System.out.println("......");
            // Caps numDOMs: asking for 5 with 3 available gives 3, while asking for 2 with 3
            // available keeps 2. DOMs are taken from status index 0 upward.
            if(dsl.getDOMCount() <= numDOMs)
            {
                numDOMs = dsl.getDOMCount();
            }
            System.out.println("Using " + numDOMs + " DOMs");
            String domID = null;
            DOMSocketChannel channel = null;
            // Sized for three streams per DOM, the most any case uses, so every numStreams value
            // fits: 2 DOMs at 3 streams fill slots 0 to 5.
            SocketChannel scArray[] = new SocketChannel[3*numDOMs];
            InetSocketAddress connectAddressArr[] = 
                new InetSocketAddress[3*numDOMs];
            for(int ii = 0; ii < numDOMs; ii++)
            {
                domID = dsl.getDOMStatus(ii).getDOMID();
                System.out.println("working to setup dom: " + domID +
                                   " on for loop iteration: " + ii);
                // Each DOM is reserved and then its run state is changed, both under the same
                // reservation byte, before any channel is requested for it.
                dhc.reserveDOM(domID,reservation);
                dhc.chgDOMRunState(domID, reservation, runstate);
                switch (numStreams) {

                    case 1:
                    {
                        channel = dhc.getServerChannel(domID, 
                                                       reservation, 
                                                       (byte)1);
                        InetSocketAddress connectAddress = null;
                        connectAddress = 
                            new InetSocketAddress(channel.getHost(),
                                                  channel.getPort());
                        // The channel is opened unconnected and set non-blocking here; connecting
                        // waits until every DOM is set up.
                        SocketChannel sc = SocketChannel.open();
                        sc.configureBlocking(false);
                        scArray[arrayIndex] = sc;
                        connectAddressArr[arrayIndex] = connectAddress;
                        arrayIndex++;
                    }
                    break;

                    case 2:
                    {
                        channel = dhc.getServerChannel(domID, 
                                                       reservation,
                                                       (byte)1); 
                        InetSocketAddress connectAddress1 = null;
                        connectAddress1 = 
                            new InetSocketAddress(channel.getHost(),
                                                  channel.getPort());
                        SocketChannel sc1 = SocketChannel.open();
                        sc1.configureBlocking(false);
                        scArray[arrayIndex] = sc1;
                        connectAddressArr[arrayIndex] = connectAddress1;
                        arrayIndex++;
                        channel = dhc.getServerChannel(domID, 
                                                       reservation,
                                                       (byte)3); 
                        InetSocketAddress connectAddress2 = null;
                        connectAddress2 = 
                            new InetSocketAddress(channel.getHost(),
                                                  channel.getPort());
                        SocketChannel sc2 = SocketChannel.open();
                        sc2.configureBlocking(false);
                        scArray[arrayIndex] = sc2;
                        connectAddressArr[arrayIndex] = connectAddress2;
                        arrayIndex++;
                    }
                    break;

                    case 3:
                    {
                        // Channels are requested in the order 1, 3, 2, so for each DOM the three
                        // slots hold types 1, 3 and 2 in that order.
                        channel = dhc.getServerChannel(domID, 
                                                       reservation, 
                                                       (byte)1);
                        InetSocketAddress connectAddress3 = null;
                        connectAddress3 = 
                            new InetSocketAddress(channel.getHost(),
                                                  channel.getPort());
                        SocketChannel sc3 = SocketChannel.open();
                        sc3.configureBlocking(false);
                        scArray[arrayIndex] = sc3;
                        connectAddressArr[arrayIndex] = connectAddress3;
                        arrayIndex++;
                        channel = dhc.getServerChannel(domID, 
                                                       reservation,
                                                       (byte)3);
                        InetSocketAddress connectAddress4 = null;
                        connectAddress4 = 
                            new InetSocketAddress(channel.getHost(),
                                                  channel.getPort());
                        SocketChannel sc4 = SocketChannel.open();
                        sc4.configureBlocking(false);
                        scArray[arrayIndex] = sc4;
                        connectAddressArr[arrayIndex] = connectAddress4;
                        arrayIndex++;
                        channel = dhc.getServerChannel(domID, 
                                                       reservation,
                                                       (byte)2);
                        InetSocketAddress connectAddress5 = null;
                        connectAddress5 = 
                            new InetSocketAddress(channel.getHost(),
                                                  channel.getPort());
                        SocketChannel sc5 = SocketChannel.open();
                        sc5.configureBlocking(false);
                        scArray[arrayIndex] = sc5;
                        connectAddressArr[arrayIndex] = connectAddress5;
                        arrayIndex++;
                    }
                    break;

                    default:
                    {
                        System.out.println("Bad numStreams param.  " +
                                           "Using numStreams = 1");
                        channel = dhc.getServerChannel(domID, 
                                                       reservation, 
                                                       (byte)1);
                        InetSocketAddress connectAddress6 = null;
                        connectAddress6 = 
                            new InetSocketAddress(channel.getHost(),
                                                  channel.getPort());
                        SocketChannel sc6 = SocketChannel.open();
                        sc6.configureBlocking(false);
                        scArray[arrayIndex] = sc6;
                        connectAddressArr[arrayIndex] = connectAddress6;
                        arrayIndex++;
                    }
                }
            }            

            // Sockets are connected only after every DOM is set up. Each is registered for reads
            // once its connect has completed.
            selector = Selector.open();
            for(int ii = 0; ii < arrayIndex; ii++)
            {
                // A non-blocking connect returns at once, so the loop below yields until
                // finishConnect reports completion; a failed connect throws from finishConnect and
                // ends run.
                scArray[ii].connect(connectAddressArr[ii]);
                while(!scArray[ii].finishConnect()) Thread.yield();
                scArray[ii].register(selector,SelectionKey.OP_READ);
            }

            // The timer starts only after every channel is connected, so setup time is not part of
            // the measured window; startTime is taken just after.
            DataThroughputTimer dtt = new DataThroughputTimer(time,this);
            Thread timerThread = new Thread(dtt);
            timerThread.start();

            int signalled = 0;
            startTime = System.currentTimeMillis();
            while(keepTakingData)
            {
                System.out.println("made it into keepTakingData while loop");
                // Blocks until some channel has data or setTakeData wakes the selector.
                signalled = selector.select();
                System.out.println("select returned: " + signalled);
                // A wakeup with no ready keys goes back to the loop's test, which ends the loop
                // once the timer has stopped it.
                if(signalled == 0) continue;
                System.out.println("select has woken up with a value: " +
                                   signalled);
                // Keys are removed after reading so the next select can report them again, because
                // the selector never clears its selected set itself. Channels are registered only
                // for OP_READ, so every selected key takes the readable branch.
                Iterator itr = selector.selectedKeys().iterator();
                while(itr.hasNext())
                {
                    SelectionKey key = (SelectionKey) itr.next();
                    if(key.isReadable())
                    {
                        readData(key);
                        itr.remove();
                    }
                }
            }
            // Taken when the loop sees the cleared flag, which can be a little after the timer
            // fires if reads were in progress.
            endTime = System.currentTimeMillis();
            for(int ii = 0; ii < arrayIndex; ii++)
            {
                scArray[ii].close();
            }
            selector.close();
            System.out.println("Number of DOMs: " + numDOMs);
            System.out.println("Number of streams per DOM " + numStreams);
            // Whole seconds by integer division, so 30450 ms gives 30. With 6000000 bytes over 30
            // s the total line prints 200000 bytes/second, and with 2 DOMs the average prints
            // 100000; both divisions truncate.
            long runTimeSecs = ((endTime - startTime)/1000);
            System.out.println("Duration of run: " + runTimeSecs + " seconds");
            System.out.println("Total throughput: " + (byteCount/runTimeSecs) + 
                               " bytes/second");
            System.out.println("Avg throughput/DOM: " + 
                               (byteCount/runTimeSecs)/numDOMs);
        }
        catch(Exception e)
        {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Called from the timer thread to stop the read loop, also while it waits in select.
     */
    public void setTakeData(boolean b)
    {
        // The flag is written before wakeup, so the woken loop already sees the new value when it
        // retests its condition.
        keepTakingData = b;
        selector.wakeup();
    }

    /**
     * Reads what one ready channel has into the shared buffer and adds the returned count to
     * byteCount. A stream the hub has closed is no longer selected.
     */
    void readData(SelectionKey key)
    {
        try
        {
            SocketChannel keySC = (SocketChannel)key.channel();
            // clear resets position and limit so the read can fill the whole buffer again; without
            // it the buffer would fill once and later reads would return 0.
            bb.clear();
            // A non-blocking read can return 0, which adds nothing to byteCount.
            int nRead = keySC.read(bb);
            if (nRead == -1) {
                key.cancel();
                return;
            }
            byteCount += (long)nRead;
            System.out.println("Read total bytes from dh app: " +
                               ")" + byteCount);
        }
        catch(IOException ie)
        {
            ie.printStackTrace();
        }
    }

}
