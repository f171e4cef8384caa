/*
 * Runs a hit-sorting pipeline from the command line. Each file argument gets its own HitGenerator
 * thread writing into its own pipe, and every pipe's source end feeds one StandardSplicer that
 * drives a HitAnalysis, which writes to two files named after the first argument. The constructor
 * keeps a fixed order: it registers the listener, adds the channels and starts the splicer, and
 * only then switches the generators to generating. The shared generators list ties startup to
 * shutdown, because HitGeneratorKiller disposes the splicer once it reports stopped and then sets
 * finish on each generator in that list.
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

/**
 * Hit Sorter Example
 * This is main class of the program which starts all of the subcomponents and
 * creates just about everything.
 * Note: This class does not inherit anything but instead creates a HitAnalysis
 * class and passes it directly into the constructor of the Splicer. 
 */
public final class HitSorter
{
    private final List generators = new ArrayList();
    /**
     * Set by main to the argument count before the constructor runs; getChannels creates exactly
     * this many generators, so it must not exceed the length of the filename array.
     */
    private static int GENERATOR_COUNT;
    private static final String LABEL_LEADER = "Generator ";
    private static final int LABEL_LEADER_LENGTH = LABEL_LEADER.length();
    private String[] msHitStreamFilename = null;
    private static final int CUTOFF_SIZE = 5;
    private static final int STOP_COUNT = 1000;
    private HitSorter (String[] sHitStreamFilename) throws IOException
    {
        msHitStreamFilename = sHitStreamFilename;

        LoggingConsumer.installDefault();
        
        final HitAnalysis analysis = new HitAnalysis(CUTOFF_SIZE,STOP_COUNT);
        final Splicer splicer = new StandardSplicer(analysis);
        analysis.setSplicer(splicer);
        // With first argument hits.dat the outputs are hits.dat.shower and hits.dat.calibration;
        // any later arguments only add input generators.
        analysis.addOutputChannelToST(new FileOutputStream(sHitStreamFilename[0] + ".shower").getChannel());
        analysis.addOutputChannelToCT(new FileOutputStream(sHitStreamFilename[0] + ".calibration").getChannel());
       
        // Registered before any channel is added or the splicer is started, so it is in place
        // before the splicer can report any state change.
        splicer.addSplicerListener(new HitGeneratorKiller(this,splicer));
        final List channels = getChannels();
        final Iterator iterator = channels.iterator();
        while (iterator.hasNext())
        {
            splicer.addSpliceableChannel((SelectableChannel)iterator.next());
        }
        splicer.start();
        // Runs after splicer.start(), so the generator threads already started in getChannels
        // begin generating only once the splicer is reading their pipes.
        startChannels();
    }
    
    private List getChannels() throws IOException
    {
        final List result = new ArrayList();
        final StringBuffer labelBuffer = new StringBuffer(LABEL_LEADER + "0");
        for (int count = 0; HitSorter.GENERATOR_COUNT != count; count++)
        {
            // Overwrites everything after the leader, so count 12 gives the label Generator 12,
            // used as both the generator's label and its thread name.
            labelBuffer.replace(
                HitSorter.LABEL_LEADER_LENGTH, 
                labelBuffer.length(), 
                Integer.toString(count));
            final Pipe pipe = Pipe.open();
            result.add(pipe.source());
            final String label = labelBuffer.toString();
            // Generator i reads file argument i and writes to the sink end of a fresh pipe; the
            // pipe's source end is returned for the splicer.
            final HitGenerator generator = new HitGenerator(label,msHitStreamFilename[count]);
            generator.setChannel(pipe.sink());
            generators.add(generator);
            final Thread thread = new Thread(generator,label);
            thread.start();
        }
        return result;
    }
    
    private void startChannels()
    {
        final Iterator iterator = generators.iterator();
        while (iterator.hasNext())
        {
            final HitGenerator generator = (HitGenerator)iterator.next();
            generator.setGenerating(true);
        }
    }
    
    private static final class HitGeneratorKiller extends SplicerAdapter
    {
        private final Splicer splicer;
        private final HitSorter hitSorter;
        
        private HitGeneratorKiller(HitSorter hitSorter_, Splicer splicer_)
        {
            hitSorter = hitSorter_;
            splicer = splicer_;
        }
        
        /**
         * Sets finish on every generator that getChannels created, once the splicer has been
         * disposed.
         */
        public void disposed(SplicerChangedEvent event)
        {
            final Iterator iterator = hitSorter.generators.iterator();
            while (iterator.hasNext())
            {
                final HitGenerator generator = (HitGenerator)iterator.next();
                generator.setFinish(true);
            }
        }
        
        /**
         * Disposing here fires disposed above, so a stop also ends the generators.
         */
        public void stopped(SplicerChangedEvent event)
        {
            splicer.dispose();
        }
    }
    
    public static void main(String[] args) throws IOException
    {
        if (args.length > 0)
        {
            GENERATOR_COUNT = args.length;
            System.out.println("Starting HitExample with File=" + args[0]);
            new HitSorter(args);
        }
        else
        {
            System.out.println("Useage: (you must provide a hitstream filename)");
            System.out.println("java icecube.daq.icetopTrig.HitSorter <triggerstreamfilename>");
            System.exit(0);
        }
    }
}
