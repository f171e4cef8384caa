/*
 * Looks up the hub's remote DOMHubCom object over RMI and asks it to turn on PMT high voltage for
 * one DOM with a setting of 3300, printing the stack trace of any failure.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;

/**
 * turns on PMT HV and sets
 *  voltage to 3300
 */

public class TestEnablePmtHv {
    private static String 	    rmiHost     = "localhost"  ;
    private static DOMHubCom    dhc                        ;
    public static String          domID       = "00013c637d8e";

    public static void main(String[] args) {
        if(args.length < 2){
            System.out.println("Usage TestEnablePmtHv <rmiHost> <domID>");
            System.exit(0);
        }
        // The check above guarantees at least two arguments here; only the first two are read and
        // any further ones are ignored.
        if(args.length > 0) {
            rmiHost = args[0];
            domID = args[1];        }


        String lookupStr = "rmi://" + rmiHost + "/domhubapp";

        try{
            dhc = (DOMHubCom) Naming.lookup(lookupStr);

            System.out.println("Enabling PMT HV and setting HV to 3300...");
            dhc.enablePmtHv(domID,(byte) 1,3300);
        }
        catch(Exception x){
            x.printStackTrace(System.out);
        }
    }

}
