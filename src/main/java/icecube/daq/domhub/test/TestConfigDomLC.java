/*
 * Sends a full DOMConfig for one DOM through configureDOM under reservation 1 and prints both the
 * config sent and the config returned. Most values are fixed. Trigger mode, local coincidence
 * mode, front-end pulser state and pulser rate come from optional arguments three to six, and the
 * four local coincidence window keys are set to 10 through 13.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMConfig;
import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;

public class TestConfigDomLC
{
    private static String rmiHost= "localhost";
    private static DOMHubCom dhc;
    public static String domID = "00013c637d8e";
    public static int trigMode = 0;
    public static int coinMode = 0;
    public static int fePulseMode = 0;
    public static int fePulseRate = 0;

    public static void main(String args[])
    {
        if(args.length < 2)
        {
            System.out.println("Usage TestConfigureDOM <rmiHost> <domID>");
            System.exit(0);
        }

        if(args.length > 0)
        {
            rmiHost=args[0];
            domID = args[1];
        }

        // Optional arguments are filled in order: "host dom 2 1" sets trigMode 2 and coinMode 1,
        // while both pulser values stay 0. No position can be skipped, so setting the rate needs
        // all four values. A non-numeric value throws NumberFormatException before the try.
        if(args.length > 2)
        {
            Integer iobj = new Integer(args[2]);
            trigMode = iobj.intValue();
        }

        if(args.length > 3)
        {
            Integer iobj = new Integer(args[3]);
            coinMode = iobj.intValue();
        }

        if(args.length > 4)
        {
            Integer iobj = new Integer(args[4]);
            fePulseMode = iobj.intValue();
        }

        if(args.length > 5)
        {
            Integer iobj = new Integer(args[5]);
            fePulseRate = iobj.intValue();
        }

        String rmiString = "rmi://"+rmiHost+"/domhubapp";
        try
        {
            dhc = (DOMHubCom) Naming.lookup(rmiString);
            // Each putValue pairs a key with an int. The four values from the arguments go to
            // TRIG_MODE, LOCAL_COIN_MODE, FE_PULSER_STATE and FE_PULSER_RATE.
            DOMConfig dc = new DOMConfig(domID);
            dc.putValue("DAC_LED_BRIGHTNESS", 100);
            dc.putValue("FE_PULSER_STATE", fePulseMode);
            dc.putValue("DAC_ATWD_ANALOG_REF", 2048);
            dc.putValue("DAC_INTERNAL_PULSER", 300);
            dc.putValue("DAC_FAST_ADC_REF", 700);
            dc.putValue("DAC_SINGLE_SPE_THRESH", 533);
            dc.putValue("DAC_ATWD1_RAMP_RATE", 3000);
            dc.putValue("TRIG_MODE", trigMode);
            dc.putValue("DAC_ATWD0_RAMP_RATE", 3000);
            dc.putValue("ATWD_SELECT", 1);
            dc.putValue("DAC_FE_AMP_LOWER_CLAMP", 800);
            dc.putValue("ANALOG_MUX_SELECT", 1);
            dc.putValue("DAC_PMT_FE_PEDESTAL", 1925);
            dc.putValue("DAC_ATWD1_RAMP_TOP", 2097);
            dc.putValue("DAC_ATWD1_TRIGGER_BIAS", 850);
            dc.putValue("FE_PULSER_RATE", fePulseRate);
            dc.putValue("DAC_MULTIPLE_SPE_THRESH", 600);
            dc.putValue("DAC_ATWD0_RAMP_TOP", 2097);
            dc.putValue("DAC_ATWD0_TRIGGER_BIAS", 850);
            dc.putValue("PMT_HV_LIMIT", 3500);
            dc.putValue("SCALAR_DEADTIME", 800);
            dc.putValue("LOCAL_COIN_MODE", coinMode);
            dc.putValue("LOCAL_COIN_WIN_UP_PRE", 10);
            dc.putValue("LOCAL_COIN_WIN_UP_POST", 11);
            dc.putValue("LOCAL_COIN_WIN_DOWN_PRE", 12);
            dc.putValue("LOCAL_COIN_WIN_DOWN_POST", 13);

            System.out.println("Sending the following DOMConfig object:");
            System.out.println(dc);
            // The byte 1 is the same reservation value the other tests use, and the returned
            // DOMConfig is printed as the current configuration.
            DOMConfig dcResult = dhc.configureDOM((byte)1,dc);
            System.out.println("Current DOM Configuration: ");
            System.out.println(dcResult);
        }
        catch(Exception e)
        {
            e.printStackTrace(System.out);
        }
    }
}
