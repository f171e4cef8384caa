/*
 * Builds a four-stage trigger pipeline inside one process, with each stage a StandardSplicer
 * driving its own analysis and linked to the next stage by pipes. Input reaches the HitAnalysis
 * stage either from a HitGenerator thread reading a file or from a caller-supplied channel.
 * HitAnalysis feeds the calibration and shower stages through two pipes, both of those feed
 * IcetopTriggerAnalysis, and that stage writes to an output file or channel. Inputs and outputs
 * must be set, through the constructor or the add methods, before initIcetopTrigger runs, because
 * only that method reads the flags and starts the splicers, and it does so only when both an input
 * and an output were given.
 */
package icecube.daq.icetopTrig;

import icecube.daq.splicer.Splicer;
import icecube.daq.splicer.StandardSplicer;

import java.io.IOException;
import java.nio.channels.Pipe;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.WritableByteChannel;

public final class IcetopMonolith 
{
    
    /**
     * The sorter writes into the sink ends of the first two pipes, which the calibration and
     * shower splicers read; those two stages write into the last two pipes, which both feed the
     * icetop splicer.
     */
    private Pipe 	pipeSorterCalibration = null;
    private Pipe 	pipeSorterShower = null;
    
    private Pipe 	pipeCalibrationITT = null;
    private Pipe 	pipeShowerITT = null;
    
    // Input & Output File Channels
    private String inputFileName;
    private String outputFileName;
    
    private boolean mb_IsInputFileSpecified = false;
    private boolean mb_IsOutputFileSpecified = false;
    private boolean mb_IsInputChannelSpecified = false;
    private boolean mb_IsOutputChannelSpecified = false;
    /**
     * Starts true and is only ever cleared, by initIcetopTrigger when no output or no input was
     * set; once false it stays false for this object.
     */
    private boolean mb_IsIcetopConfigured = true;
    
    private ReadableByteChannel inputChannel = null;
    private WritableByteChannel outputChannel = null;

    /**
     * The same cutoff and stop count are handed to every analysis stage.
     */
    final int CUTOFF_SIZE = 5;
    final int STOP_COUNT = 1000;
    final int GENERATOR_TIME = 500;
    final String label = "Icetop Trigger";


    public IcetopMonolith(){
		
    }
    
    public IcetopMonolith(String inputFileName ,String outputFileName)
    {
	this.inputFileName = inputFileName;
	this.outputFileName = outputFileName;
	mb_IsInputFileSpecified = true;
	mb_IsOutputFileSpecified = true;
    }	
		
    /**
     * This method is used for configuring the various components of 
     * trigger like (HitAnalysis, CalibrationTriggerAnalysis,
     * ShowerTriggerAnalysis, IcetopTriggerAnalysis).These are connected
     * by pipes in order to pass messages from one component to another
     * @throws IOException
     */

    public void initIcetopTrigger() throws IOException {
		
	pipeSorterCalibration = Pipe.open();
	pipeSorterShower = Pipe.open();
	pipeCalibrationITT = Pipe.open();
	pipeShowerITT = Pipe.open();

	/*
         * Configure Calibration Trigger
         */
	final CalibrationTriggerAnalysis calTrigAnalysis = new CalibrationTriggerAnalysis(CUTOFF_SIZE,STOP_COUNT);
	final Splicer calTrigSplicer = new StandardSplicer(calTrigAnalysis);
	calTrigAnalysis.setSplicer(calTrigSplicer);
	calTrigSplicer.addSpliceableChannel(pipeSorterCalibration.source());	
	calTrigAnalysis.addOutputChannelToITT(pipeCalibrationITT.sink());

	/*
         * Configure Shower Trigger
         */
	final ShowerTriggerAnalysis showerTrigAnalysis = new ShowerTriggerAnalysis(CUTOFF_SIZE,STOP_COUNT);
	final Splicer showerTrigSplicer = new StandardSplicer(showerTrigAnalysis);
	showerTrigAnalysis.setSplicer(showerTrigSplicer);		
	showerTrigSplicer.addSpliceableChannel(pipeSorterShower.source());
	showerTrigAnalysis.addOutputChannelToITT(pipeShowerITT.sink());

	/*
	 * Configure Icetop Trigger
	 */
	final IcetopTriggerAnalysis icetopTrigAnalysis = new IcetopTriggerAnalysis(CUTOFF_SIZE,STOP_COUNT);
	final Splicer icetopTrigSplicer = new StandardSplicer(icetopTrigAnalysis);
	icetopTrigAnalysis.setSplicer(icetopTrigSplicer);
	icetopTrigSplicer.addSpliceableChannel(pipeShowerITT.source());
	icetopTrigSplicer.addSpliceableChannel(pipeCalibrationITT.source());

	// A file name takes precedence: if both a file and a channel output were supplied, only the
	// file is used.
	if(mb_IsOutputFileSpecified)
	{
	    icetopTrigAnalysis.addOutputFileChannel(outputFileName);
	}
	else if(mb_IsOutputChannelSpecified)
	{
	    icetopTrigAnalysis.addOutputChannel(outputChannel);
	}
	else
	{
	    mb_IsIcetopConfigured = false;
	    System.out.println("Icetop : No Output Channels specified !!");
	}

	
	/*	
 	 * Configure Input Sorter
	 */
	
	final HitAnalysis hitAnalysis = new HitAnalysis(CUTOFF_SIZE,STOP_COUNT);
	final Splicer hitSplicer = new StandardSplicer(hitAnalysis);
	hitAnalysis.setSplicer(hitSplicer);
	hitAnalysis.addOutputChannelToCT(pipeSorterCalibration.sink());	
	hitAnalysis.addOutputChannelToST(pipeSorterShower.sink());

	/*
         * Connecting Sorter to ReadOut in case of Input File
         */
	
	HitGenerator generator = null;
	// As with the output, a file name wins over a channel; the generator thread starts here but is
	// told to generate only after all splicers are running.
	if(mb_IsInputFileSpecified)
	{	
	    Pipe pipe =Pipe.open();
	    generator = new HitGenerator(label,inputFileName);
	    generator.setChannel(pipe.sink());
	    final Thread thread = new Thread(generator,label);
	    thread.start();
	    hitSplicer.addSpliceableChannel(pipe.source());
	}
	else if(mb_IsInputChannelSpecified)
	{
	    // addSpliceableChannel takes a SelectableChannel, so the supplied readable channel must be
	    // one or this cast throws ClassCastException.
	    hitSplicer.addSpliceableChannel((SelectableChannel)inputChannel);
	}
	else
	{
	    mb_IsIcetopConfigured = false;
	    System.out.println("Icetop : No Input Channels specified !!");
	}

	if(mb_IsIcetopConfigured)
	{

	    //start the splicers of various Analysis components in the reverse 
	    // order
	    icetopTrigSplicer.start();
	    showerTrigSplicer.start();
	    calTrigSplicer.start();	
	    // The sorter is started last, after every stage that reads from its pipes.
	    hitSplicer.start();

	    if(mb_IsInputFileSpecified) {
		// generator is non-null here because it is only created in the input-file branch guarded
		// by the same flag.
		generator.setGenerating(true);
	    }
	}
    }

    /**
     * Only records the name; nothing is opened until initIcetopTrigger runs.
     */
    public void addInputChannel(String inputFileName)
    {
	this.inputFileName = inputFileName;
	mb_IsInputFileSpecified = true;
    }

    public void addOutputChannel(String outputFileName)
    {
	this.outputFileName = outputFileName;
	mb_IsOutputFileSpecified = true;
    }

    /**
     * Stores the channel for initIcetopTrigger; setting it after that method has run does not
     * change the running pipeline.
     */
    public void addInputChannel(ReadableByteChannel inputChannel)
    {
	this.inputChannel = inputChannel;
	mb_IsInputChannelSpecified = true;
    }

    public void addOutputChannel(WritableByteChannel outputChannel)
    {
	this.outputChannel = outputChannel;
	mb_IsOutputChannelSpecified = true;
    }
    		
}
