/*
 * Command-line client that looks up the DOMHubCom object bound as domhubapp over RMI, asks it to
 * change one DOM's run state to a given byte, and prints the returned DOMStatus, with a label for
 * the values 2, 3 and 4.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMStatus;

import java.rmi.Naming;

public class TestSetDOMRunState 
{
    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;
    public static String domID = "00013c637d8e";
    public static byte runstate = 4;

    public static void main(String[] args)
    {
        if ( args.length < 3 )
        {
            System.out.println("Usage TestSetDOMRunState <rmiHost> <domID> <runStateByteValue>");
            System.exit(0);
        }
        if (args.length > 0)
        {
            rmiHost = args[0];
            domID = args[1];
        }
        if (args.length > 1 )
            runstate = (new Byte(args[2])).byteValue();
        System.out.println("DOM ID: " + domID);
        String rmiServerName = "rmi://" + rmiHost + "/domhubapp";
        DOMStatus st;
        
       
        try 
        {
            dhc = (DOMHubCom) Naming.lookup(rmiServerName);
            // The middle argument is always the constant 1; only the target run state comes from
            // the command line.
            st = dhc.chgDOMRunState(domID, (byte )1, runstate);
            // Values other than 2, 3 and 4 print no label, only the status.
            switch (runstate)
            {
            case 2:
                System.out.println("Set runstate to ICEBOOT");
                break;
            case 3:
                System.out.println("Set runstate to STF SERVER");
                break;
            case 4:
                System.out.println("Set runstate to DOM APP");
                break;
            }
            System.out.println(st);
        } 
        catch (Exception ex)
        {
            ex.printStackTrace(System.out);
        }                            

    }

}
