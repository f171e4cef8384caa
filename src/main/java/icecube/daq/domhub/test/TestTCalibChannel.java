/*
 * Command-line client that asks the DOMHubCom object, found over RMI, for a server channel for one
 * DOM. It connects a blocking socket to the returned host and port and copies every byte read into
 * the local file tCalibDataFile, which is truncated first so it holds only this run's stream. The
 * peer closing the stream surfaces as an exception, and the finally block closes both channels.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMSocketChannel;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.rmi.Naming;

public class TestTCalibChannel 
{
    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;
    private static String domID = "000000000000";
    private static FileChannel fc;
    private static SocketChannel sc;
    private static String tcalibLogFile = "tCalibDataFile" ;
    /**
     * This single 4096-byte buffer is reused on every pass: a read fills it, flip readies it for
     * the file write, and clear empties it for the next read.
     */
    private static ByteBuffer bb = ByteBuffer.allocate(4096);
    private static String tcalibHost;
    private static int tcalibPort;

    public static void main(String[] args)
    {
        if ( args.length < 2 )
        {
            // The program does not exit here, so with fewer than two arguments it continues with
            // localhost and the default DOM ID.
            System.out.println("usage: java icecube.daq.domhub.test.TestTCalibChannel rmihost domid");
        }
        if (args.length > 1)
        {
            rmiHost = args[0];
            domID = args[1];
        }


        String rmiServerName = "rmi://" + rmiHost + "/domhubapp";

        try 
        {
            dhc = (DOMHubCom) Naming.lookup(rmiServerName);

            System.out.println("Requesting a time calibration data channel...");
            // Both byte arguments are fixed constants; the returned DOMSocketChannel supplies the
            // host and port used for the data connection below.
            DOMSocketChannel sChannel = dhc.getServerChannel(domID, (byte)1, (byte) 3);
            tcalibHost = sChannel.getHost();
            tcalibPort = sChannel.getPort();

            System.out.println("Channel fields returned:");
            System.out.println("DOM ID: " + sChannel.getDOMID());
            System.out.println("Host: " + sChannel.getHost());
            System.out.println("Port: " + sChannel.getPort());

            // Mode "rw" creates the file if it is absent; it is emptied of an earlier run's contents.
            RandomAccessFile dataFile = new RandomAccessFile(tcalibLogFile, "rw");
            fc = dataFile.getChannel();
            fc.truncate(0);

            // Create the data channel
            sc = SocketChannel.open();
            InetSocketAddress addr = new InetSocketAddress(tcalibHost, tcalibPort);


            sc.configureBlocking(true);

            System.out.println("Trying to connect to " + tcalibHost + " : " + tcalibPort);
            sc.connect(addr);
            System.out.println("sc.isConnected returns " +  sc.isConnected());

            int nread = 0;
            // isConnected stays true after the peer closes its side, so the loop ends only through
            // the throw on -1 or an I/O exception.
            while ( sc.isConnected() )
            {
                nread = sc.read(bb);
                System.out.println("Just read " 
                        + nread + " from socket connection");
                // flip limits the buffer to the bytes just read, so only those reach the file; on
                // -1 the buffer is empty and the write stores nothing before the throw.
                bb.flip();
                int nwrote = fc.write(bb);
                if ( nread == -1 )
                {
                    throw new Exception("Got -1 on read from domhub data server.  Connection dropped.");

                }
                System.out.println("Just wrote " + nwrote + " to file");

                bb.clear();
            }
            // On the normal path these calls close the channels, and the finally block closes them
            // again; closing an already closed NIO channel has no effect.
            sc.close();
            fc.close();
        } 
        catch (Exception ex)
        {
            ex.printStackTrace(System.out);
        }
        finally
        {
            // The stream's end, or a failure, closes the socket and the file too.
            try {
                if (sc != null) sc.close();
                if (fc != null) fc.close();
            } catch (IOException e) { }
        }


    }

}
