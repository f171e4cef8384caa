/*
 * Command-line client that builds a DataFmtConfig for one DOM and fills in its FADC sample count,
 * the sample count of each of the four ATWD channels, and one shared sample size. It sends the
 * config through the DOMHubCom object looked up over RMI and prints the boolean reply. The static
 * defaults apply unless all six numbers are given.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DataFmtConfig;

import java.rmi.Naming;

public class TestSetEngFormat 
{
    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;
    public static String domID = "000000000000";
    public static int numFADC = 255;
    public static int sampleSize = 1;
    public static int numSamples0 = 16;
    public static int numSamples1 = 16;
    public static int numSamples2 = 16;
    public static int numSamples3 = 16;

    public static void main(String[] args)
    {
        if ( args.length < 2 )
        {
            System.out.println("Usage TestSetEngFormat <rmiHost> <domID> <numFADCSamples> <sampleSize> <numbAtwdSamples0>"+
                    " <numbAtwdSamples1> <numbAtwdSamples2> <numbAtwdSamples3>");
            System.exit(0);
        }
        if (args.length > 0)
        {
            rmiHost = args[0];
            domID = args[1];
        }
        // There are three argument cases: exactly two keeps the defaults (255, 1, 16, 16, 16, 16);
        // three to seven print the usage and exit; eight or more parse all six as decimal ints,
        // and non-numeric text ends main before the lookup.
        if (args.length > 2 )
        {
            if ( args.length < 8 )
            {
                System.out.println("Usage TestSetEngFormat <rmiHost> <domID>" 
                        +" <numFADCSamples> <sampleSize> <numbAtwdSamples0>"
                        +" <numbAtwdSamples1> <numbAtwdSamples2>" 
                        +" <numbAtwdSamples3>");
                System.exit(0);
            }
            numFADC = (new Integer(args[2])).intValue();
            sampleSize = (new Integer(args[3])).intValue();
            numSamples0 = (new Integer(args[4])).intValue();
            numSamples1 = (new Integer(args[5])).intValue();
            numSamples2 = (new Integer(args[6])).intValue();
            numSamples3 = (new Integer(args[7])).intValue();
        }
        String rmiServerName = "rmi://" + rmiHost + "/domhubapp";
        boolean rc;
       
        try 
        {
            dhc = (DOMHubCom) Naming.lookup(rmiServerName);

            DataFmtConfig dFmt = new DataFmtConfig(domID);
            dFmt.setNumFADCSamples(numFADC);

            System.out.println("Request atwd sample size: " + sampleSize);
            System.out.println("Request atwd number of samples for ATWD channels 0 1 2 3: ");
            System.out.println(numSamples0);
            System.out.println(numSamples1);
            System.out.println(numSamples2);
            System.out.println(numSamples3);

            // The second argument is the channel index 0 to 3, so each channel gets its own count,
            // while the loop copies the single sampleSize to all four.
            dFmt.setChanNumSamples(numSamples0, 0); 
            dFmt.setChanNumSamples(numSamples1, 1); 
            dFmt.setChanNumSamples(numSamples2, 2); 
            dFmt.setChanNumSamples(numSamples3, 3); 
            for ( int i = 0; i < 4; i++ )
            {
                dFmt.setChanSampleSize(sampleSize, i); 
            }

            System.out.println("Sending the DataFmtConfig object.");

            // The constant byte 1 is passed ahead of the config; the RMI call returns only when
            // the remote side answers or throws.
            rc = dhc.configureDataFmt((byte) 1, dFmt); 

            // This line is printed whatever rc holds; the boolean printed next shows the actual
            // outcome.
            System.out.println("Data Format for dom " + domID + " was successful:");
            System.out.println(rc);
        } 
        catch (Exception ex)
        {
            ex.printStackTrace(System.out);
        }                            

    }

}
