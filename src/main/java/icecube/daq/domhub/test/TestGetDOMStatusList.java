/*
 * Looks up the hub's remote DOMHubCom object over RMI, fetches its DOM status list and prints the
 * count, then each entry by index.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMStatusList;

import java.rmi.Naming;

/**
 * Queries the rmi server (default is localhost)
 * And tries to get the DOM status list from there.
 */

public class TestGetDOMStatusList {
    private static String 	    rmiHost     = "localhost"  ;
    private static DOMHubCom    dhc                        ;

    public static void main(String[] args) {
        // With no argument the lookup goes to localhost; any extra arguments are ignored.
        if(args.length > 0) rmiHost = args[0];

        String lookupStr = "rmi://" + rmiHost + "/domhubapp";


        try{
            dhc = (DOMHubCom) Naming.lookup(lookupStr);

            DOMStatusList dslist = dhc.getDOMStatusList();

            System.out.println("Count of DOMs: " + dslist.getDOMCount() );
            System.out.println("......");
            // Entries are read by index from 0 to one below the count, so an empty list prints
            // only the count and the divider.
            for(int i=0;i<dslist.getDOMCount();i++){
                System.out.println("--- dslist[" + i + "]---");
                System.out.println(dslist.getDOMStatus(i));
                System.out.println("---");
            }

        }
        catch(Exception x){
            x.printStackTrace(System.out);
        }
    }

}
