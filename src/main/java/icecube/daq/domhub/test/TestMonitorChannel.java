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

/**
 * Requests a monitor data channel for a DOM from the rmi server
 * and writes the data read from it to a log file.
 */

public class TestMonitorChannel {
    private static String 	    rmiHost     = "localhost"  ;
    private static DOMHubCom    dhc                        ;
    private static String       domID       = "000000000000"     ;
    private static FileChannel  fc                  ;
    private static SocketChannel sc                 ;
    /**
     * Opened with mode "rw" and emptied of an earlier run's data.
     */
    private static String monitorLogFile  = "monitorDataFile";
    private static ByteBuffer bb = ByteBuffer.allocate(4096);
    private static String monitorHost;
    private static int monitorPort;

    public static void main(String[] args) {
        // With fewer than two arguments only the usage is printed; the run goes on with the
        // default host and DOM ID.
        if(args.length < 2){
            System.out.println("usage: java icecube.daq.domhub.test.TestmonitorChannel rmihost domid");
        }

        if(args.length > 1){
            rmiHost = args[0];
            domID   = args[1];
        }


        String lookupStr = "rmi://" + rmiHost + "/domhubapp";

        try{
            dhc = (DOMHubCom) Naming.lookup(lookupStr);

            System.out.println("Requesting a monitor data channel...");

            // The third argument is 2 here, 1 in TestDataChannel and 4 in TestProxyChannel; the
            // first two arguments match.
            DOMSocketChannel chan = dhc.getServerChannel(domID,(byte) 1,(byte) 2);

            monitorHost = chan.getHost();
            monitorPort = chan.getPort();

            // display return opened channel data
            System.out.println("Channel fields returned:");
            System.out.println("DOM ID: " + chan.getDOMID());
            System.out.println("Host: " + chan.getHost());
            System.out.println("Port: " + chan.getPort());

            Thread.sleep(500);

            // create log file for monitor data, emptied of an earlier run's;
            fc = new RandomAccessFile(monitorLogFile, "rw").getChannel();
            fc.truncate(0);


            // now try to open socket channel
            sc = SocketChannel.open();

            InetSocketAddress address = new InetSocketAddress(monitorHost, monitorPort);
            sc.configureBlocking(true);
            System.out.println("Trying to connect to " + monitorHost + " : " + monitorPort);
            sc.connect(address);

            System.out.println("sc.isConnected returns " + sc.isConnected());

            int nrw;
            // isConnected stays true after the server closes its end, so the loop ends only
            // through the -1 check or an exception.
            while(sc.isConnected()){

                nrw = sc.read(bb);
                // This print runs before the end-of-stream check, so a final -1 shows in the
                // output.
                System.out.println("Just read " + nrw + " from socket connection");
                // end of stream: the server dropped the connection
                if (nrw == -1) {
                    // Leaving by break, unlike the throw in TestDataChannel, reaches the close
                    // calls below.
                    break;
                }

                // flip bounds the write to the nrw bytes just read; clear then readies the whole
                // 4096-byte buffer for the next read.
                bb.flip();
                nrw = fc.write(bb);
                System.out.println("Just wrote "+ nrw + " to file");
                bb.clear();

            }

            sc.close();
            fc.close();
        }
        catch(Exception x){
            x.printStackTrace(System.out);
        }
        finally{
            // A failure closes the socket and the file too.
            try {
                if (sc != null) sc.close();
                if (fc != null) fc.close();
            } catch (IOException e) { }
        }
    }

}
