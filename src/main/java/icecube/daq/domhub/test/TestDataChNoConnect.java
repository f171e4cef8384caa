/*
 * Requests a server channel of type 1 for one DOM under reservation 1 over RMI and prints the DOM
 * ID, host and port returned. It never opens a socket to that address, so the hub is left holding
 * a channel that no client connects to.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMSocketChannel;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.rmi.Naming;

/**
 * Description: test case that gets a server channel
 *              then exits without connecting.  Test of domhub error handling
 *
 */
public class TestDataChNoConnect
{
    private static String rmiHost="localhost";
    private static DOMHubCom dhc;
    private static String domID = "00013c637d8e";
    private static FileChannel fc;
    private static SocketChannel sc;
    private static String dataLogFile = "domdataFromSocket";
    private static ByteBuffer bb = ByteBuffer.allocate(4096);
    private static String dataHost;
    private static int dataPort;

    public static void main(String args[])
    {
        // Here a short argument list only prints usage and then carries on with the default host
        // and DOM ID.
        if(args.length < 2)
        {
            System.out.println("usage: java icecube.daq.domhub.test.TestDataChNoConnect rmihost domid");
        }
        // Both values are replaced only when at least two arguments are given; a single argument
        // changes neither.
        if(args.length > 1)
        {
            rmiHost = args[0];
            domID = args[1];
        }

        String rmiString = "rmi://"+rmiHost+"/domhubapp";

        try
        {
            dhc = (DOMHubCom) Naming.lookup(rmiString);
            System.out.println("Requesting a data channel...");
            DOMSocketChannel channel = dhc.getServerChannel(domID, 
                                                            (byte)1, 
                                                            (byte)1);
            // Host and port are kept in fields, but nothing connects to them, and main returns
            // after printing.
            dataHost = channel.getHost();
            dataPort = channel.getPort();
            System.out.println("Channel fields returned:");
            System.out.println("DOM ID: " + channel.getDOMID());
            System.out.println("Host: " + channel.getHost());
            System.out.println("Port: " + channel.getPort());

        }
        catch(Exception e)
        {
            e.printStackTrace(System.out);
        }
    }
}
