/*
 * Sends a DOMConfig holding only TRIG_MODE for one DOM through configureDOM under reservation 1,
 * then prints the config sent and the config returned.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMConfig;
import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;

public class TestConfigTrigMode
{
    private static String rmiHost= "localhost";
    private static DOMHubCom dhc;
    public static String domID = "00013c637d8e";
    public static int trigMode = 0;

    public static void main(String args[])
    {
        if(args.length < 2)
        {
            System.out.println("Usage TestConfigureDOM <rmiHost> <domID> <trigMode>");
            System.exit(0);
        }

        if(args.length > 0)
        {
            rmiHost=args[0];
            domID = args[1];
        }

        // The third argument is optional and trigMode stays 0 without it. A non-numeric value
        // throws NumberFormatException outside the try, before the lookup.
        if(args.length > 2)
        {
            Integer iobj = new Integer(args[2]);
            trigMode = iobj.intValue();
        }

        String rmiString = "rmi://"+rmiHost+"/domhubapp";
        try
        {
            dhc = (DOMHubCom) Naming.lookup(rmiString);
            // Only one key is put, so every other setting is left out of the request.
            DOMConfig dc = new DOMConfig(domID);
            dc.putValue("TRIG_MODE", trigMode);

            System.out.println("Sending the following DOMConfig object:");
            System.out.println(dc);
            DOMConfig dcResult = dhc.configureDOM((byte)1,dc);
            System.out.println("Current DOM Configuration: ");
            System.out.println(dcResult);
        }
        catch(Exception e)
        {
            e.printStackTrace(System.out);
        }
    }
}
