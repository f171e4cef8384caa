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
 * Trigger that uses a Splicer to produce a PayloadStream from the time
 * ordered Payloads read from a trigger stream file.
 */
public final class
CalibrationTrigger
    {
    /////////////////////////////////////////////////////////////////////////
    /// Private Constants ///////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    /** Number of concurrent generators. */
    final private static int GENERATOR_COUNT = 1;
    /** Base period (ms) between Payload Generations. */
    final private static int GENERATOR_TIME = 500;
    /** Used to make distinct generator labels. */
    final private static String LABEL_LEADER = "Generator ";
    /** Used to make distinct generator labels. */
    final private static int LABEL_LEADER_LENGTH = LABEL_LEADER.length();

    /*
     * Number of Spliceables in the Splicer before it calls for disposal of
     * objects outside of the cache (and amount of cached data).
     */
    final private static int CUTOFF_SIZE = 1000;
    /*
     * Number of Spliceables processed by the Analysis before it tells the
     * Splicer to stop generation.
     */
    final private static int STOP_COUNT = 1000;

    /**
     * Filled by getChannels() and read by startChannels() and by the killer once the Splicer is
     * disposed, so it must exist before getChannels() runs.
     */
    final private List generators;
    
    /** Used by Generators to construct Spliceables. */
    private String msCalibrationTriggerFilename = null;

    /////////////////////////////////////////////////////////////////////////
    /// Constructors ////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    /**
     * Constructor used to instantiate the Splicer and the Generator threads.
     */
    private
    CalibrationTrigger(String _sCalibrationTriggerFilename)
        throws IOException
        {
		// Assigned first because getChannels(), called later in this constructor, adds every
		// generator to this list.
		this.generators = new ArrayList();
        msCalibrationTriggerFilename = _sCalibrationTriggerFilename;
        
        LoggingConsumer.installDefault();

        CalibrationTriggerAnalysis analysis =
            new CalibrationTriggerAnalysis(CUTOFF_SIZE, STOP_COUNT);

        Splicer splicer = new StandardSplicer(analysis);

        // The analysis calls setEarliestPlaceOfInterest() and stop() on the Splicer from
        // execute(), so it needs the Splicer before any data arrives.
        analysis.setSplicer(splicer);
        analysis.addOutputChannelToITT(new FileOutputStream(_sCalibrationTriggerFilename + ".calibrationtrigger").getChannel());

        // Stopping the Splicer (done by the analysis after STOP_COUNT hits) leads to dispose() and
        // then to every generator being told to finish.
        splicer.addSplicerListener(new CalibrationTriggerGeneratorKiller(splicer));

        Iterator CalTrigItr = getChannels().iterator();

        while (CalTrigItr.hasNext())
            {
            // One pipe source per generator; all are added before the Splicer is started.
            splicer.addSpliceableChannel((SelectableChannel)CalTrigItr.next());
            }

        // Generator threads are already running but stay idle until startChannels() sets their
        // generating flag.
        splicer.start();

        startChannels();
        }

    /////////////////////////////////////////////////////////////////////////
    /// Private Methods /////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    /**
     * Instantiate all Generators and the channels associated with them.
     *
     * @return List of Channels.
     */
    private List
    getChannels()
        throws IOException
        {
        List channels = new ArrayList();

        // Starts as "Generator 0"; each pass replaces only the text after LABEL_LEADER, so i = 1
        // gives "Generator 1".
        StringBuffer labelBuffer = new StringBuffer(LABEL_LEADER+'0');

        // Uses != rather than <, so GENERATOR_COUNT must not be negative.
        for (int i = 0; GENERATOR_COUNT != i; i++)
            {
            labelBuffer.replace(LABEL_LEADER_LENGTH, labelBuffer.length(),
                                Integer.toString(i));

            // Each generator gets its own pipe: the generator thread writes the sink and the
            // Splicer reads the source.
            Pipe pipe = Pipe.open();

            channels.add(pipe.source());

            String label = labelBuffer.toString();
            CalibrationTriggerGenerator generator = new CalibrationTriggerGenerator(label, GENERATOR_TIME, msCalibrationTriggerFilename);

            generator.setChannel(pipe.sink());
            
            generators.add(generator);

            // The thread name is the same as the generator label.
            Thread thread = new Thread(generator, label);

            // The thread starts now but only opens its reader and then waits, because generating
            // is still false.
            thread.start();
            }

        return channels;
        }

    /**
     * Tell all Generators to begin generation.
     */
    private void
    startChannels()
        {
        Iterator g = generators.iterator();
        while (g.hasNext()) {
			((CalibrationTriggerGenerator) g.next()).setGenerating(true);
		}
        }

    /////////////////////////////////////////////////////////////////////////
    /// CalibrationTrigger.CalibrationTriggerGeneratorKiller Class /////////////////////
    /////////////////////////////////////////////////////////////////////////

    /**
     * Disposes of the Splicer when it stops and finishes the Calibration
     * Trigger Generator threads when the Splicer is disposed.
     */
    private final class
    CalibrationTriggerGeneratorKiller
        extends SplicerAdapter
        {
        private final Splicer splicer;

        private CalibrationTriggerGeneratorKiller(Splicer splicer)
            {
            this.splicer = splicer;
            }

        public void
        disposed(SplicerChangedEvent event)
            {
            // setFinish() also clears generating and notifies, which wakes a generator blocked in
            // wait() so it leaves its loop.
            Iterator g = generators.iterator();
            while(g.hasNext()){
            	((CalibrationTriggerGenerator)g.next()).setFinish(true);
            }
            }

        public void
        stopped(SplicerChangedEvent event)
            {
            // Disposing here is what leads on to disposed() and the generators finishing.
            splicer.dispose();
            }
        }

    /////////////////////////////////////////////////////////////////////////
    /// Class Methods ///////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    /**
     * Start the trigger.
     *
     * @param args command line arguements
     */
    public static void
    main(String[] args)
    	throws IOException
        {
        // Only the first argument is used; any extra ones are ignored.
        if(args.length>0){
        	System.out.println("Starting CalibrationTrigger with File="+args[0]);
        	// The constructor returns once the threads are started; main then ends while they keep
        	// running.
        	new CalibrationTrigger(args[0]);
        }
        else{
        	System.out.println("Useage: (you must provide a triggerstream filename)");
        	System.out.println("java icecube.daq.trigger.examples.CalibrationTriggerxample <triggerstreamfilename>");
        	System.exit(0);
        }
        }
    }
