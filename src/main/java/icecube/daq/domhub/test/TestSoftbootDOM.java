/*
 * Command-line client that looks up the DOMHubCom object bound as domhubapp on the given host over
 * RMI, asks it to softboot one DOM, and prints the returned DOMStatus, or the stack trace if the
 * lookup or call fails.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMStatus;

import java.rmi.Naming;

public class TestSoftbootDOM 
{
    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;
    public static String domID = "00013c637d8e";

    public static void main(String[] args)
    {
        // Both the host and the DOM ID are required; with fewer arguments, the program prints the
        // usage and exits.
        if ( args.length < 2 )
        {
            System.out.println("Usage TestSoftbootDOM <rmiHost> <domID>");
            System.exit(0);
        }
        if (args.length > 0)
        {
            rmiHost = args[0];
            domID = args[1];
        }
        System.out.println("DOM ID: " + domID);
        String rmiServerName = "rmi://" + rmiHost + "/domhubapp";
        DOMStatus st;
 
       
        try 
        {
            dhc = (DOMHubCom) Naming.lookup(rmiServerName);
            st = dhc.softbootDOM(domID, (byte) 1);
            System.out.println(st);
        } 
        catch (Exception ex)
        {
            ex.printStackTrace(System.out);
        }                            

    }

}
