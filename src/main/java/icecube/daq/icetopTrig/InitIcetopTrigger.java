/*
 * Builds an IcetopMonolith from exactly two arguments, or with no arguments otherwise, then calls
 * initIcetopTrigger, printing any exception instead of propagating it.
 */
package icecube.daq.icetopTrig;

import java.io.IOException;

public final class InitIcetopTrigger
{

    public static void main(String args[]) throws IOException
    {

        IcetopMonolith ITT=null;

        if (args.length == 2)
        {
            ITT= new IcetopMonolith(args[0],args[1]);
        }
        else
        {
            ITT= new IcetopMonolith();
        }

        try {

            ITT.initIcetopTrigger();

        } catch (Exception e) {
            System.out.println("Exception    "+e);//DEBUG
        }

    }
}
