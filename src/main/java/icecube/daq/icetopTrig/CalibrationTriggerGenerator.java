package icecube.daq.icetopTrig;

import icecube.daq.payload.PayloadReader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.zip.DataFormatException;

/**
 * A simple example of a thread that reads payloads from a file and sends
 * them to a splicer.  The generateing variable is used to start and stop
 * payload generation.
 */
public class
CalibrationTriggerGenerator
    implements Runnable
    {
    /////////////////////////////////////////////////////////////////////////
    /// Private Classes /////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////
    private PayloadReader mtReader = null;

    /////////////////////////////////////////////////////////////////////////
    /// Private Constants ///////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    /** Default payload generation rate (length of pauses). */
    final private static int DEFAULT_GENERATOR_TIME = 1000;

    /////////////////////////////////////////////////////////////////////////
    /// Private Data Members ////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    final private String label;
    /**
     * Kept only as a record; the reader below is built from the same name.
     */
    private String msCalibrationTriggerFile = null;
    private int generatorTime;
    private int count;
    private int bytes;
    private boolean generating;
    private boolean finish;
    private WritableByteChannel channel;
    /**
     * A single payload must fit in these 4096 bytes.
     */
    final private ByteBuffer buffer = ByteBuffer.allocate(4096);

    /////////////////////////////////////////////////////////////////////////
    /// Constructors ////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    /**
     * Constructor that uses the default time set.
     *
     * @param _label class label.
     * @param sFilename file to read payloads from.
     */
    public
    CalibrationTriggerGenerator(String _label, String sFilename)
    	throws IOException
        {
        this(_label, DEFAULT_GENERATOR_TIME, sFilename);
        }

    /**
     * Constructor that sets the class label and pause time between generation.
     *
     * @param _label class label
     * @param _generatorTime pause time
     * @param sFilename file to read payloads from
     */
    public
    CalibrationTriggerGenerator(String _label, int _generatorTime, String sFilename)
    	throws IOException
        {
        label = _label;
        generatorTime = _generatorTime;
        msCalibrationTriggerFile = sFilename;
        
        // Created here, so construction problems reach the caller as an IOException; the reader is
        // opened later in run().
        mtReader = new PayloadReader(sFilename);
        
        
        }

    /////////////////////////////////////////////////////////////////////////
    /// CalibrationTriggerGenerator Protected Methods ////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    /**
     * Fill the given ByteBuffer with the next payload read from the file.
     *
     * @param payloadBuffer ByteBuffer to fill.
     */
    void
    fillPayload(ByteBuffer payloadBuffer)
    	throws IOException, DataFormatException
        {
    	// Writes the payload into the buffer starting at its current position.
    	mtReader.readNextPayload(payloadBuffer);
        }

    /////////////////////////////////////////////////////////////////////////
    /// CalibrationTriggerGenerator Public Methods ///////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    /**
     * Get number of bytes generated.
     *
     * @return number of bytes generated.
     */
    public synchronized int
    getBytes()
        {
        return bytes;
        }

    /**
     * Get the number of CalibrationTrigger count values generated.
     *
     * @return number of CalibrationTrigger count values generated.
     */
    public synchronized int
    getCount()
        {
        return count;
        }

    /**
     * Get the finish flag to see if the thread's payload generating loop
     * should be broken out of (causing the thread to fall through to its
     * end).
     *
     * @return finish flag.
     */
    synchronized boolean
    getFinish()
        {
        return finish;
        }

    /**
     * Get flag utilized to cause the generation to start or stop.
     *
     * @return generating flag.
     */
    synchronized boolean
    getGenerating()
        {
        return generating;
        }

    /**
     * Get the time to pause between Payload sends.
     *
     * @return time to pause between Payload sends.
     */
    public synchronized int
    getGeneratorTime()
        {
        return generatorTime;
        }

    /**
     * Get class label.
     *
     * @return class label.
     */
    public String
    getLabel()
        {
        return label;
        }

    /**
     * Main generation loop.
     */
    public synchronized void
    run()
        {
        // An open failure is printed and ends generation, as a read failure does.
        try{
        	//Open Reader
        	mtReader.open();
        
        } catch (Exception tException)
        {
                System.out.println("Exception Caught in CalibrationTriggerGenerator.run()"+tException);           
                setFinish(true);
        }

        // randomize the initial wakeup time
        long pause =
            (long) (generatorTime * (0.5 + Math.random()));

        // Spreads start times from 0.5 to 1.5 times generatorTime (250 to 750 ms for 500). run()
        // is synchronized, so this sleep keeps the monitor, and setGenerating() callers block
        // until it ends.
        try
            {
            Thread.sleep(pause);
            }
        catch (InterruptedException ie)
            {
            // see ya!
            }

        // wait() releases the monitor held by run(), which lets the setters get in.
        while (!getFinish())
            {
            if (getGenerating())
                {
                // clear() sets the position to 0, so lengthPosition is 0 and length below equals
                // the payload size.
                buffer.clear();

                int lengthPosition = buffer.position();

                buffer.position(lengthPosition);
                try
				{
					fillPayload(buffer);
				}
				catch (IOException tException)
				{
				   System.out.println("IOException thrown during CalibrationTriggerGeneration:"+tException);
				   System.out.println("Stopping Generation");
				   // setFinish() also clears generating; the break skips the write, and the reader
				   // is still closed below.
				   setFinish(true);
				   break;					
				}
				catch (DataFormatException tException)
				{
				   System.out.println("DataFormatException thrown during CalibrationTriggerGeneration:"+tException);
				   System.out.println("Stopping Generation");
				   setFinish(true);
				   break;	
				}
                // The number of bytes fillPayload() added.
                int length = buffer.position() - lengthPosition;

                bytes += length;
                // Flip so the write sends from index 0 up to the end of the payload.
                buffer.flip();

                try
                    {
                    channel.write(buffer);
                    }
                catch (IOException ie)
                    {
                    // The reader has closed the channel, so nothing more can be delivered.
                    ie.printStackTrace();
                    System.out.println("Stopping Generation");
                    setFinish(true);
                    break;
                    }

                count++;
                }
            else
                {
                try
                    {
                    // Blocks until setGenerating() or setFinish() calls notifyAll().
                    wait();
                    }
                catch (InterruptedException ie)
                    {
                    // see ya!
                    }
                }
            // The pause between payloads is a timed wait, so a notify from setGenerating() or
            // setFinish() ends it early.
            if (getGenerating())
                {
                pause =
                    (long) (generatorTime * (0.5 + Math.random()));

                try
                    {
                    wait(pause);
                    }
                catch (InterruptedException ie)
                    {
                    // see ya!
                    }
                }
            }
        //Close Reader
        try{
        	// Runs however the loop ended, including a read failure.
        	mtReader.close();
        
        } catch (Exception tException)
        {
                System.out.println("Exception Caught in CalibrationTriggerGenerator.run()"+tException);           
        }
        
        }
/////////////////////////////////////////////////////////////////////////
/// CalibrationTriggerGenerator Setter Methods ///////////////////////////////////
/////////////////////////////////////////////////////////////////////////

/**
* Assigns the channel to be used for writing payloads.
*
* @param _channel channel to use for writing payloads.
*/
public synchronized void
setChannel(WritableByteChannel _channel)
	{
	channel = _channel;
	}

/**
* Used to assign the finish flag that, in turn, causes the payload
* generation loop to break out of and the internal code fall through to
* the end of the thread.
*
* @param _finish finish flag.
*/
public synchronized void
setFinish(boolean _finish)
	{
	finish = _finish;
        // Clearing generating also notifies, which wakes a waiting run() so it sees finish.
        setGenerating(false);
	}

/**
* Causes the class to start or stop payload generation.
* Threads waiting on this object are notified when the value changes.
*
* @param _generating generating value.
*/
public synchronized void
setGenerating(boolean _generating)
	{
	generating = _generating;

	// Wakes run() from either its untimed or its timed wait.
	notifyAll();
	}

/**
* Used to set the time to pause between Payload sends.
*
* @param _generatorTime time to pause between sends.
*/
public synchronized void
setGeneratorTime(int _generatorTime)
	{
	// Takes effect at the next pause.
	generatorTime = _generatorTime;
	}
}
