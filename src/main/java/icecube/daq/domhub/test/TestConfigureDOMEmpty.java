/*
 * Sends a DOMConfig that carries only the DOM ID, with no values put, through configureDOM under
 * reservation 1, and prints the DOMConfig returned as the current configuration.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMConfig;
import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;

public class TestConfigureDOMEmpty
{
    private static String rmiHost= "localhost";
    private static DOMHubCom dhc;
    public static String domID = "00013c637d8e";

    public static void main(String args[])
    {
        // Fewer than two arguments print usage and exit; a third or later argument is ignored.
        if(args.length < 2)
        {
            System.out.println("Usage TestConfigureDOMEmpty <rmiHost> <domID>");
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
            DOMConfig dc = new DOMConfig(domID);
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
