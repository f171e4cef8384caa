/*
 * Runs IcetopTriggerAnalysis on its own. One IcetopTriggerGenerator thread reads the trigger file
 * named by the first argument into a pipe, the pipe's source end feeds a StandardSplicer, and
 * merged triggers are written to that file name with .icetoptrigger appended. After the splicer
 * starts, the generator is switched to generating. When the analysis stops the splicer on reaching
 * its stop count, the nested listener disposes the splicer and then sets finish on the generator.
 */
package icecube.daq.icetopTrig;

import icecube.daq.splicer.Splicer;
import icecube.daq.splicer.SplicerAdapter;
import icecube.daq.splicer.SplicerChangedEvent;
import icecube.daq.splicer.StandardSplicer;
import icecube.icebucket.logging.LoggingConsumer;

import java.io.IOException;
import java.nio.channels.Pipe;
import java.nio.channels.SelectableChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class IcetopTrigger
{
    private final List generators = new ArrayList();
    /**
     * Fixed at one, so only the first command-line argument is read and any further arguments are
     * ignored.
     */
    private static final int GENERATOR_COUNT = 1;
    private static final int GENERATOR_TIME = 500;
    private static final String LABEL_LEADER = "Generator ";
    private static final int LABEL_LEADER_LENGTH = LABEL_LEADER.length();
    private String[] msIcetopTriggerFilename = null;
    /**
     * With IcetopTriggerAnalysis, a cutoff of 1000 means the earliest place of interest moves only
     * once a spliced list holds at least 1000 objects. A stop count of 1000 stops the splicer once
     * 1000 successfully loaded triggers have been counted.
     */
    private static final int CUTOFF_SIZE = 1000;
    private static final int STOP_COUNT = 1000;
    
    private IcetopTrigger (String[] sIcetopTriggerFilename) throws IOException
    {
        msIcetopTriggerFilename = sIcetopTriggerFilename;

        LoggingConsumer.installDefault();
        
        final IcetopTriggerAnalysis analysis = new IcetopTriggerAnalysis(CUTOFF_SIZE,STOP_COUNT);
        final Splicer splicer = new StandardSplicer(analysis);
        analysis.setSplicer(splicer);
        // Opening the file can throw IOException, which propagates out of the constructor and main
        // before any generator thread is created.
        analysis.addOutputFileChannel(sIcetopTriggerFilename[0] + ".icetoptrigger");
       
        splicer.addSplicerListener(new IcetopTriggerGeneratorKiller(this,splicer));
        final List channels = getChannels();
        final Iterator iterator = channels.iterator();
        while (iterator.hasNext())
        {
            splicer.addSpliceableChannel((SelectableChannel)iterator.next());
        }
        splicer.start();
        startChannels();
    }
    
    private List getChannels() throws IOException
    {
        final List result = new ArrayList();
	
	
        final StringBuffer labelBuffer = new StringBuffer(LABEL_LEADER + "0");
        for (int count = 0; GENERATOR_COUNT != count; count++)
        {
            labelBuffer.replace(
                IcetopTrigger.LABEL_LEADER_LENGTH, 
                labelBuffer.length(), 
                Integer.toString(count));
            final Pipe pipe = Pipe.open();
            result.add(pipe.source());
            final String label = labelBuffer.toString();
            // Generator i reads filename argument i and writes to the sink end of the pipe whose
            // source end is returned for the splicer.
            final IcetopTriggerGenerator generator = new IcetopTriggerGenerator(label,GENERATOR_TIME,msIcetopTriggerFilename[count]);
            generator.setChannel(pipe.sink());
            generators.add(generator);
            final Thread thread = new Thread(generator,label);
            thread.start();
        }
        return result;
    }
    
    /**
     * Called only after splicer.start(), so the already running generator threads begin producing
     * once the splicer reads their pipes.
     */
    private void startChannels()
    {
        final Iterator iterator = generators.iterator();
        while (iterator.hasNext())
        {
            final IcetopTriggerGenerator generator = (IcetopTriggerGenerator)iterator.next();
            generator.setGenerating(true);
        }
    }
    
    private static final class IcetopTriggerGeneratorKiller extends SplicerAdapter
    {
        private final Splicer splicer;
        private final IcetopTrigger icetopTrigger;
        
        private IcetopTriggerGeneratorKiller(IcetopTrigger icetopTrigger_, Splicer splicer_)
        {
            icetopTrigger = icetopTrigger_;
            splicer = splicer_;
        }
        
        public void disposed(SplicerChangedEvent event)
        {
            final Iterator iterator = icetopTrigger.generators.iterator();
            while (iterator.hasNext())
            {
                final IcetopTriggerGenerator generator = (IcetopTriggerGenerator)iterator.next();
                generator.setFinish(true);
            }
        }
        
        /**
         * A stop, such as the one IcetopTriggerAnalysis issues on reaching its stop count, leads
         * to dispose, which fires disposed above and finishes the generators.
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
            System.out.println("Starting IcetopTrigger with File=" + args[0]);
            new IcetopTrigger(args);
        }
        else
        {
            System.out.println("Useage: (you must provide a triggerstream filename)");
            System.out.println("java icecube.daq.trigger.examples.IcetopTriggerxample <triggerstreamfilename>");
            System.exit(0);
        }
    }
}
