package icecube.daq.domhub.test;

import icecube.daq.domhub.common.CabledChannelStatus;
import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;

/**
 * Given card and channel number, tries to disable power
 * to that channel.
 */

public class TestDisableChannelPwr {
    // these global vars set from command line
    private static String 	    rmiHost     = "localhost"  ;
    private static DOMHubCom    dhc                        ;
    private static int cardNum = 0;
    private static int chanNum = 0;

    public static void main(String[] args) {
        if(args.length > 0) {
            // A wrong argument count only prints this note and ends the program, so no channel the
            // user did not name is switched.
            if(args.length != 3) {
                System.out.println("Command line parameters, if included, must include rmi host name, the card number and channel/pair number");
                return;
            }
            else{
                rmiHost = args[0];
                // These parses sit outside the try, so a non-numeric card or channel ends main
                // with an uncaught NumberFormatException.
                cardNum = new Integer(args[1]).intValue();
                chanNum = new Integer(args[2]).intValue();
            }
        }
        //else use the defaults

        String lookupStr = "rmi://" + rmiHost + "/domhubapp";

        try{
            dhc = (DOMHubCom) Naming.lookup(lookupStr);

            CabledChannelStatus ccs = dhc.disableChannelPwr(cardNum,chanNum);

            System.out.println(".......");
            System.out.println("Return from DisableChannelPwr:");
            System.out.println("Card: " + cardNum + " , Channel: " + chanNum);
            System.out.println(ccs);
            System.out.println(".......");
        }
        catch(Exception x){
            // Only the exception's text is printed, not its stack trace.
            System.out.println(x);
        }
    }

}
