/*
 * Drives one DOM through a fixed sequence of run-state changes over RMI, all under reservation 1:
 * 4, 2, 3 and then 2 again. It prints the returned DOMStatus after each change and pauses 100 ms
 * between steps. The printed labels name 4 as the DOM application, 2 as IceBoot and 3 as the STF
 * server.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMStatus;

import java.rmi.Naming;

public class TestChgDOMRunState
{
    private static String rmiHost= "localhost";
    private static DOMHubCom dhc;
    public static String domID = "00013c637d8e";

    public static void main(String args[])
    {
        // Both a host and a DOM ID are required. With fewer arguments it prints usage and exits,
        // so the check below always passes and args[1] exists.
        if(args.length < 2)
        {
            System.out.println("Usage TestChgDOMRunState <rmiHost> <domID>");
            System.exit(0);
        }
        if(args.length > 0)
        {
            rmiHost=args[0];
            domID = args[1];
        }

        String rmiString = "rmi://"+rmiHost+"/domhubapp";
        try
        {
            dhc = (DOMHubCom) Naming.lookup(rmiString);
            DOMStatus ds = dhc.chgDOMRunState(domID,
                                              (byte)1,
                                              (byte)4);
            System.out.println("IceBoot --> DOM Application");
            System.out.println(ds);
            // An interrupted pause only prints a message, and the next change is sent anyway.
            try{Thread.sleep(100);}
            catch(InterruptedException ie){System.out.println("ie");}

            ds = dhc.chgDOMRunState(domID,
                                    (byte)1,
                                    (byte)2);
            System.out.println("DOM Application --> IceBoot");
            System.out.println(ds);
            try{Thread.sleep(100);}
            catch(InterruptedException ie){System.out.println("ie");}

            ds = dhc.chgDOMRunState(domID,
                                    (byte)1,
                                    (byte)3);
            System.out.println("IceBoot --> STF Server");
            System.out.println(ds);
            try{Thread.sleep(100);}
            catch(InterruptedException ie){System.out.println("ie");}

            ds = dhc.chgDOMRunState(domID,
                                    (byte)1,
                                    (byte)2);
            System.out.println("STF Server -- > IceBoot");
            System.out.println(ds);
        }
        catch(Exception e)
        {
            e.printStackTrace(System.out);
        }
    }
}
