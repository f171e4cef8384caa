/*
 * Looks up the hub's remote DOMHubCom object over RMI and asks it to open a proxy-kind server
 * channel for one DOM. It then prints the DOM ID, host and port it gets back, without connecting
 * to them.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMSocketChannel;

import java.rmi.Naming;

/**
 * Attempts open a proxy channel on given domID.
 * Will succeed if DOM is running domapp and not occuppied by another port.
 *
 */

public class TestProxyChannel {
    private static String 	    rmiHost     = "localhost"  ;
    private static DOMHubCom    dhc                        ;
    public static String          domID       = "00013c637d8e";

    public static void main(String[] args) {
        if(args.length < 2){
            System.out.println("Usage TestProxyChannel <rmiHost> <domID>");
            System.exit(0);
        }
        if(args.length > 0) {
            rmiHost = args[0];
            domID = args[1];        }


        String lookupStr = "rmi://" + rmiHost + "/domhubapp";

        try{
            dhc = (DOMHubCom) Naming.lookup(lookupStr);

            System.out.println("Requesting a proxy channel...");

            // The last argument picks the channel kind. The data and monitor channel tests pass 1
            // and 2 in this place, and 4 is used here for a proxy.
            DOMSocketChannel chan = dhc.getServerChannel(domID,(byte) 1,(byte) 4);

            // display return opened channel data
            System.out.println("Channel fields returned:");
            System.out.println("DOM ID: " + chan.getDOMID());
            System.out.println("Host: " + chan.getHost());
            System.out.println("Port: " + chan.getPort());

        }
        catch(Exception x){
            // A failed lookup or a refused channel request ends up here, and only the stack trace
            // is printed.
            x.printStackTrace(System.out);
        }
    }

}
