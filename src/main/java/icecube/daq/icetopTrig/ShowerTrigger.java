/*
 * Wires up a splicer-driven shower trigger run. One ShowerTriggerAnalysis writes trigger output to
 * a file named after the argument with a .showertrigger suffix. Generator threads feed hits
 * through in-memory pipes, and the splicer reads their source ends. Construction adds all
 * channels, starts the splicer, and only then turns generation on. Once the analysis stops the
 * splicer, a listener disposes it and then marks every generator finished.
 */
package icecube.daq.icetopTrig;

import icecube.daq.splicer.Splicer;
import icecube.daq.splicer.SplicerAdapter;
import icecube.daq.splicer.SplicerChangedEvent;
import icecube.daq.splicer.StandardSplicer;
import icecube.icebucket.logging.LoggingConsumer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Pipe;
import java.nio.channels.SelectableChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ShowerTrigger
{
    private static final int      GENERATOR_COUNT  = 1;
    private static final int      GENERATOR_TIME   = 500;

    private static final String   LABEL_LEADER        = "Generator ";
    private static final int      LABEL_LEADER_LENGTH = LABEL_LEADER.length();

    private static final int      CUTOFF_SIZE      = 1000;
    private static final int      STOP_COUNT       = 1000;

    private final List      generators       = new ArrayList();
    private String msShowerTriggerFilename;


    private ShowerTrigger(String sShowerTriggerFilename)
        throws IOException
    {
	msShowerTriggerFilename=sShowerTriggerFilename;
        // Install a default logger
        LoggingConsumer.installDefault();
        
        // The analysis stops the splicer after 1000 successfully loaded hits, and once its list
        // holds 1000 payloads it lets the splicer drop the lower half.
        ShowerTriggerAnalysis analysis = new ShowerTriggerAnalysis(CUTOFF_SIZE, STOP_COUNT);
        Splicer splicer = new StandardSplicer(analysis);
        // The analysis uses this back-reference to stop the splicer and to set its earliest place
        // of interest, so it must be set before start.
        analysis.setSplicer(splicer);
        analysis.addOutputChannelToITT(new FileOutputStream(sShowerTriggerFilename + ".showertrigger").getChannel());

        // Add the generator killer
        splicer.addSplicerListener(new ShowerTriggerGeneratorKiller(this, splicer));

        // Get and add the channels
        final List channels = getChannels();
        for (Iterator it = channels.iterator(); it.hasNext(); )
        {
            splicer.addSpliceableChannel((SelectableChannel)it.next());
        }

        splicer.start();

        // Activate the channel generators
        startChannels();
    }

    private List getChannels()
        throws IOException
    {
        final List        result     = new ArrayList();
        // The buffer keeps the leader, and each pass replaces everything after it with the index,
        // giving "Generator 0".
        final StringBuffer labelBuffer = new StringBuffer(LABEL_LEADER).append("0");
        for (int i = 0; i != GENERATOR_COUNT; i++)
        {
            labelBuffer.replace(LABEL_LEADER_LENGTH, labelBuffer.length(), Integer.toString(i));

            // Each generator gets its own pipe: it writes the sink end, and the splicer reads the
            // source end.
            final Pipe pipe = Pipe.open();
            result.add(pipe.source());

            final String label = labelBuffer.toString();
            final ShowerTriggerGenerator  generator = new ShowerTriggerGenerator (label, GENERATOR_TIME,msShowerTriggerFilename);
            generator.setChannel(pipe.sink());
            generators.add(generator);

            final Thread               generatorThread = new Thread (generator, label);
            // The thread starts here, but setGenerating(true) is only called later from
            // startChannels, after the splicer has started.
            generatorThread.start();
        }

        return result;
    }

    private void startChannels()
    {
        for (Iterator it = generators.iterator(); it.hasNext(); )
        {
            ((ShowerTriggerGenerator)it.next()).setGenerating(true);
        }
    }

    /**
     * Chains shutdown: a stop leads to dispose, and dispose sets finish on each generator.
     */
    private static final class ShowerTriggerGeneratorKiller
        extends SplicerAdapter
    {
        private final Splicer         splicer;
        private final ShowerTrigger  showerTrigger;

        private ShowerTriggerGeneratorKiller(ShowerTrigger showerTrigger,
                                        Splicer splicer)
        {
            this.showerTrigger  = showerTrigger;
            this.splicer   = splicer;
        }

        public void disposed(SplicerChangedEvent event) {
           for (Iterator it = showerTrigger.generators.iterator(); it.hasNext(); )
           {
                ((ShowerTriggerGenerator)it.next()).setFinish(true);
           }
        }

        public void stopped(SplicerChangedEvent event) {
           splicer.dispose();
        }
    }

    public static void main(String[] args)
        throws IOException
    {
        //parse command line
        if (args.length > 0) {
            System.out.println("Starting ShowerTrigger with File="+args[0]);//DEBUG
            // All work is launched from the constructor; main returns while the started generator
            // threads keep running.
            new ShowerTrigger(args[0]);
        }
        else {
            System.out.println("Useage: (you must provide a triggerstream filename)");
            System.out.println("java icecube.daq.trigger.examples.ShowerTriggerxample <triggerstreamfilename>");
            System.exit(0);
        }
    }
}
