package icecube.daq.domhub.test;

import icecube.daq.domhub.common.CabledChannelStatus;
import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;
import java.util.Iterator;

/**
 * Simple test to see if we can get a list
 * of channel/card/pads via the DOMHubCom interface.
 *
 * Run this as-is or give the hostname where the rmi server
 * is running and the test will query that host.
 */

public class TestGetCabledChannelStatusSet {
    /**
     * Always replaced before use: by the first argument, or by "localhost" when none is given.
     */
    private static String 	    rmiHost     = null  ;
    private static DOMHubCom    dhc                        ;

    public static void main(String[] args) {
        if(args.length > 0) rmiHost = args[0];
        else                rmiHost = "localhost";

        String lookupStr = "rmi://" + rmiHost + "/domhubapp";

        System.out.println("Contacting " + lookupStr);
        try {
            dhc = (DOMHubCom) Naming.lookup(lookupStr);

            Iterator it = dhc.getCabledChannelStatusSet().iterator();

            // Numbering of the printed entries starts at 1.
            int counter = 1;
            while(it.hasNext()) {
                System.out.println("............");
                System.out.println(counter);
                // An element of another type throws ClassCastException here; the catch below
                // prints it and the listing stops.
                System.out.println((CabledChannelStatus) it.next());
                System.out.println("............");
                counter++;
            }
        }  catch(Exception x) { x.printStackTrace(System.out);  }
    }

}
