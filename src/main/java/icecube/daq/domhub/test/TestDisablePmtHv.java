/*
 * Looks up the hub's remote DOMHubCom object over RMI and asks it to turn off PMT high voltage for
 * one DOM, printing the stack trace of any failure.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;

/**
 * turns off PMT HV
 */

public class TestDisablePmtHv {
    private static String 	    rmiHost     = "localhost"  ;
    private static DOMHubCom    dhc                        ;
    public static String          domID       = "00013c637d8e";

    public static void main(String[] args) {
        if(args.length < 2){
            System.out.println("Usage TestDIsablePmtHv <rmiHost> <domID>");
            System.exit(0);
        }
        // Fewer than two arguments have already ended the program above, so both are present here;
        // only the first two are read.
        if(args.length > 0) {
            rmiHost = args[0];
            domID = args[1];        }


        String lookupStr = "rmi://" + rmiHost + "/domhubapp";

        try{
            dhc = (DOMHubCom) Naming.lookup(lookupStr);

            System.out.println("Disabling PMT HV...");
            dhc.disablePmtHv(domID,(byte) 1);
        }
        catch(Exception x){
            x.printStackTrace(System.out);
        }
    }

}
