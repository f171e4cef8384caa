/*
 * Asks the hub over RMI to close one server channel of a DOM, with the reservation and the channel
 * type taken from the command line as bytes.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;

/**
 * Description: test closeServerChannel() method
 *
 */
public class TestCloseServerChannel
{
    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;
    private static String domID = "00013c637d8e";
    private static byte reservation;
    private static byte channelType;

    public static void main(String args[])
    {
        if(args.length < 4)
        {
            System.out.println("Usage TestCLoseServerChannel <rmiHost> <domID> <reserveByteValue> <channelByteValue>");
            System.exit(0);
        }
        if(args.length > 0)
        {
            rmiHost=args[0];
            domID = args[1];
            // Byte accepts decimal values from -128 to 127, so "1" gives 1. Anything else throws
            // NumberFormatException here, outside the try, ending main before the lookup.
            reservation = (new Byte(args[2])).byteValue();
            channelType = (new Byte(args[3])).byteValue();
        }

        String rmiString = "rmi://"+rmiHost+"/domhubapp";
        try
        {
            dhc = (DOMHubCom) Naming.lookup(rmiString);
            System.out.println("Closing server channel for DOM: " + domID +
                               " channelType: " + channelType);
            dhc.closeServerChannel(domID,reservation, channelType);
        }
        catch(Exception e)
        {
            e.printStackTrace(System.out);
        }
    }
}
