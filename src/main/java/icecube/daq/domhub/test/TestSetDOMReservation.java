/*
 * Command-line client that looks up the DOMHubCom object bound as domhubapp on the given host over
 * RMI and asks it to reserve one DOM with a given reservation byte. It then prints a label for
 * that byte and the returned DOMStatus, or a stack trace if the lookup or remote call fails.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMStatus;

import java.rmi.Naming;

public class TestSetDOMReservation 
{
    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;
    public static String domID = "00013c637d8e";
    public static byte reservation = 1;

    public static void main(String[] args)
    {
        // With fewer than three arguments, the program prints the usage and exits, so args[0] to
        // args[2] always exist below.
        if ( args.length < 3 )
        {
            System.out.println("Usage TestSetDOMReservation <rmiHost> <domID> <reservationByteValue>");
            System.exit(0);
        }
        if (args.length > 0)
        {
            rmiHost = args[0];
            domID = args[1];
        }
        if (args.length > 1 )
            reservation = (new Byte(args[2])).byteValue();
        String rmiServerName = "rmi://" + rmiHost + "/domhubapp";
        DOMStatus st;
       
        try 
        {
            dhc = (DOMHubCom) Naming.lookup(rmiServerName);
            st = dhc.reserveDOM(domID, reservation);
            // Only 0 to 3 get a label; for any other value, only the status below is printed.
            switch (reservation)
            {
            case 0:
                System.out.println("Set reservation "
                        +" to AVAILABLE...");
                break;
            case 1:
                System.out.println("Set reservation "
                    +" to DAQ_CONTROL_CLIENT...");
                break;
            case 2:
                System.out.println("Set reservation "
                    +" to STF_CLIENT...");
                break;
            case 3:
                System.out.println("Set reservation "
                    +" to SERIAL_COML_CLIENT...");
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
