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
HitGenerator
    implements Runnable
    {
    /////////////////////////////////////////////////////////////////////////
    /// Private Classes /////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////
    private PayloadReader mtReader = null;

    /////////////////////////////////////////////////////////////////////////
    /// Private Data Members ////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    final private String label;
    /**
     * Kept only as a record; the reader below is built from the same name.
     */
    private String msHitStreamFile = null;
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
     * Constructor that sets the class label; the time argument is not used.
     *
     * @param _label class label
     * @param gTime unused
     * @param sFilename file to read payloads from
     */
    public
    HitGenerator(String _label, int gTime, String sFilename)
    	throws IOException
        {
        // gTime is ignored; this class has no pause between payloads.
        label = _label;
        msHitStreamFile = sFilename;
        mtReader = new PayloadReader(sFilename);

        
        }

    /**
     * Constructor that sets the class label.
     *
     * @param _label class label
     * @param sFilename file to read payloads from
     */
    public
    HitGenerator(String _label, String sFilename)
    	throws IOException
        {
        label = _label;

        msHitStreamFile = sFilename;
        mtReader = new PayloadReader(sFilename);

        }

    /////////////////////////////////////////////////////////////////////////
    /// HitGenerator Protected Methods ////////////////////////////////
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
    	mtReader.readNextPayload(payloadBuffer);
        }

    /////////////////////////////////////////////////////////////////////////
    /// HitGenerator Public Methods ///////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    public synchronized int
    getBytes()
        {
        return bytes;
        }

    public synchronized int
    getCount()
        {
        return count;
        }

    synchronized boolean
    getFinish()
        {
        return finish;
        }

    synchronized boolean
    getGenerating()
        {
        return generating;
        }

    public String
    getLabel()
        {
        return label;
        }

    /**
     * Main generation loop. It holds the monitor only while it waits, so the setters never wait
     * for a payload write, which blocks on a full pipe.
     */
    public void
    run()
        {
        // An open failure is printed and ends generation, as a read failure does.
        try{
        	//Open Reader
        	mtReader.open();
        
        } catch (Exception tException)
        {
            System.out.println("Exception Caught in HitGenerator.run()"+tException);
            setFinish(true);
        }

        // While generating, payloads are sent back to back with no pause.
        while (!getFinish())
            {
            if (getGenerating())
                {
                // clear() sets the position to 0, so length below equals the payload size.
                buffer.clear();

                int lengthPosition = buffer.position();

                buffer.position(lengthPosition);
                try
				{
					fillPayload(buffer);
				}
				catch (IOException tException)
				{
				   System.out.println("IOException thrown during HitGeneration:"+tException);
				   System.out.println("Stopping Generation");
				   // setFinish() also clears generating; the break skips the write, and the reader
				   // is still closed below.
				   setFinish(true);
				   break;					
				}
				catch (DataFormatException tException)
				{
				   System.out.println("DataFormatException thrown during HitGeneration:"+tException);
				   System.out.println("Stopping Generation");
				   setFinish(true);
				   break;	
				}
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
                    // Blocks until setGenerating() or setFinish() notifies; both change the flags
                    // under the monitor, so a change is not missed between the check and the wait.
                    synchronized (this)
                        {
                        if (!generating && !finish)
                            wait();
                        }
                    }
                catch (InterruptedException ie)
                    {
                    // see ya!
                    }
                }
            }
        //Close Reader
        try{
        	mtReader.close();
        
        } catch (Exception tException)
        {
            System.out.println("Exception Caught in HitGenerator.run()"+tException);
            
        }
        
        }

    /////////////////////////////////////////////////////////////////////////
    /// HitGenerator Setter Methods ///////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    /**
     * Assigns the channel to be used for writing payloads.
     *
     * @param _channel channel to use.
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
     * @param _generating new generating value.
     */
    public synchronized void
    setGenerating(boolean _generating)
        {
        generating = _generating;

        // Wakes run() when it is blocked in wait().
        notifyAll();
        }
    }
