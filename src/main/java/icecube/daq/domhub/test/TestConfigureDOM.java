/*
 * Sends a fixed DOMConfig for one DOM through configureDOM under reservation 1 and prints the
 * config sent and the config returned. It carries the same fixed DAC and select values as
 * TestConfigDomLC, with the front-end pulser state and rate set to 0 and no local coincidence
 * keys. Only TRIG_MODE comes from the command line.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMConfig;
import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;

public class TestConfigureDOM
{
    private static String rmiHost= "localhost";
    private static DOMHubCom dhc;
    public static String domID = "00013c637d8e";
    public static int trigMode = 0;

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

        // The third argument is optional: "host dom 3" sends TRIG_MODE 3, and without it 0 is
        // sent. A non-numeric value throws NumberFormatException before the try.
        if(args.length > 2)
        {
            Integer iobj = new Integer(args[2]);
            trigMode = iobj.intValue();
        }

        String rmiString = "rmi://"+rmiHost+"/domhubapp";
        try
        {
            dhc = (DOMHubCom) Naming.lookup(rmiString);
            DOMConfig dc = new DOMConfig(domID);
            dc.putValue("DAC_LED_BRIGHTNESS", 100);
            // Pulser state and rate are fixed at 0 here, where TestConfigDomLC takes them from its
            // arguments.
            dc.putValue("FE_PULSER_STATE", 0);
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
            dc.putValue("FE_PULSER_RATE", 0);
            dc.putValue("DAC_MULTIPLE_SPE_THRESH", 600);
            dc.putValue("DAC_ATWD0_RAMP_TOP", 2097);
            dc.putValue("DAC_ATWD0_TRIGGER_BIAS", 850);
            dc.putValue("PMT_HV_LIMIT", 3500);
            dc.putValue("SCALAR_DEADTIME", 800);

            System.out.println("Sending the following DOMConfig object:");
            System.out.println(dc);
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
