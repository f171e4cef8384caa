/*
 * Command-line client that looks up the DOMHubCom object bound as domhubapp over RMI and sets a
 * hardware interval and a configuration interval for one DOM. It prints the boolean reply, or a
 * stack trace if the call fails.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;

public class TestSetMonitorIntervals 
{
    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;
    public static String domID = "000000000000";
    public static int hwIValue = 1;
    public static int confIValue = 1;

    public static void main(String[] args)
    {
        if ( args.length < 2 )
        {
            System.out.println("Usage TestSetMonitorInterval <rmiHost> <domID> <hwInterval> <confInterval>");
            System.exit(0);
        }
        if (args.length > 0)
        {
            rmiHost = args[0];
            domID = args[1];
        }
        // Exactly two arguments keep both intervals at 1; three arguments print the usage and
        // exit; four or more parse both intervals as decimal ints.
        if (args.length > 2 )
        {
            if ( args.length < 4 )
            {
                System.out.println("Usage TestSetMonitorInterval <rmiHost> <domID> <hwInterval> <confInterval>");
                System.exit(0);
            }
            hwIValue = (new Integer(args[2])).intValue();
            confIValue = (new Integer(args[3])).intValue();
        }
        String rmiServerName = "rmi://" + rmiHost + "/domhubapp";
        boolean rc;
       
        try 
        {
            dhc = (DOMHubCom) Naming.lookup(rmiServerName);

            System.out.println("Calling configureMonitorIntervals");
            // The byte 1 is a fixed argument, and the two intervals are passed unchanged, with no
            // range check here.
            rc = dhc.configureMonitorIntervals(domID, 
                    (byte) 1,
                    hwIValue, 
                    confIValue); 

            // This line is printed before the result whatever rc is, so the boolean on the next
            // line shows the outcome.
            System.out.println("Configure monitor intervals for dom " + domID + " was successful:");
            System.out.println(rc);
        }
        catch (Exception ex)
        {
            ex.printStackTrace(System.out);
        }                            

    }

}
