package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMStatusList;

import java.rmi.Naming;

/**
 * Powers up all channels
 * and tries to get the run DOMs list from there.
 */

public class TestPwrUpAllChannels {
    // these global vars set from command line
    private static String 	    rmiHost     = "localhost"  ;
    private static DOMHubCom    dhc                        ;

    public static void main(String[] args) {
        if(args.length > 0) {
            // More than one argument only prints this note and ends the program, so no hub the user
            // did not name is switched.
            if(args.length != 1) {
                System.out.println("Command line parameters, if included, must include rmi host name.");
                return;
            }
            else{
                rmiHost = args[0];
            }
        }
        //else use the defaults

        String lookupStr = "rmi://" + rmiHost + "/domhubapp";

        try{
            dhc = (DOMHubCom) Naming.lookup(lookupStr);

            System.out.println("Calling pwrUpAllChannels...");
            dhc.powerUpAllChannels();

            // wait a few secs to make changes in dom state stick
            Thread.sleep(3000);

            System.out.println("Calling getDOMStatusList...");
            DOMStatusList dslist = dhc.getDOMStatusList();

            System.out.println("Count of DOMs: " + dslist.getDOMCount() );
            System.out.println("......");
            // Indices run from 0 to count-1, and the count is asked for again on every pass; a
            // count of zero prints just the header lines.
            for(int i=0;i<dslist.getDOMCount();i++){
                System.out.println("--- dslist[" + i + "]---");
                System.out.println(dslist.getDOMStatus(i));
                System.out.println("---");
            }
        }
        catch(Exception x){
            // A failure in the lookup, the power-up, the sleep or the status query lands here and
            // ends the run.
            x.printStackTrace(System.out);
        }
    }

}
