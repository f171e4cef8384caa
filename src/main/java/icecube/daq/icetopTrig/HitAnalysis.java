package icecube.daq.icetopTrig;

import icecube.daq.common.DAQsplicedAnalysis;
import icecube.daq.payload.ChannelPayloadDestination;
import icecube.daq.payload.PayloadDestination;
import icecube.daq.payload.splicer.PayloadAnalysis;
import icecube.daq.splicer.Spliceable;
import icecube.daq.splicer.SpliceableFactory;
import icecube.daq.splicer.Splicer;
import icecube.daq.trigger.impl.HitPayload;
import icecube.daq.trigger.impl.HitPayloadFactory;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;
import java.util.List;
import java.util.zip.DataFormatException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Splicer analysis that routes each Hit to the shower trigger or the
 * calibration trigger output, depending on its trigger type.
 */
public class
HitAnalysis
    extends PayloadAnalysis
    implements DAQsplicedAnalysis
    {
    /////////////////////////////////////////////////////////////////////////
    /// Private Constants ///////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    /** Logging object. */
    private static final Log log = LogFactory.getLog(HitAnalysis.class);

    /** Default size of message StringBuffer. */
    private static final int DEFAULT_MESSAGE_LENGTH = 79;

    /////////////////////////////////////////////////////////////////////////
    /// Private Classes /////////////////////////////////////////////////////

    /** Trigger type of Hits sent to the shower trigger. */
    private final int SHOWER = 4;
    /** Trigger type of Hits sent to the calibration trigger. */
    private final int CALIBRATION = 2;
    /** Needed to build newPayload objects from the data stream. */
    private final HitPayloadFactory factory = new HitPayloadFactory();

    /////////////////////////////////////////////////////////////////////////
    /// Private Data Members ////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    /** Count of Hits processed since the last stop. */
    private int count;
    /** Splicer List starting Index (used to track Spliceables sent). */
    private int start;
    /** Queue size at which the Splicer drops older Spliceables; 0 disables. */
    private int cutoffSize;
    /** Size of the List last sent to the execute() method. */
    private int lastInputListSize;
    /** Count at which the Splicer is stopped; 0 disables. */
    private int stopCount;
    /**
     * Must be set before execute() reaches the cutoff or stop count, since both call it.
     */
    private Splicer splicer;

    /**
     * Each is null until addOutputChannelToST() or addOutputChannelToCT() is called; a hit of that
     * type needs its destination first.
     */
    private PayloadDestination outputToShowerTrigger = null;
    private PayloadDestination outputToCalibrationTrigger = null;
    /////////////////////////////////////////////////////////////////////////
    /// Constructors ////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    public
    HitAnalysis()
        {
        }

    /**
     * @param _cutoffSize queue size at which older Spliceables are dropped.
     */
    public
    HitAnalysis(int _cutoffSize)
        {
        // A stop count of 0 means the Splicer is never stopped.
        this(_cutoffSize, 0);
        }

    /**
     * @param _cutoffSize queue size at which older Spliceables are dropped.
     * @param _stopCount  count at which the Splicer is stopped.
     */
    public
    HitAnalysis(int _cutoffSize, int _stopCount)
        {
        cutoffSize = _cutoffSize;
        stopCount = _stopCount;
        }

    /////////////////////////////////////////////////////////////////////////
    /// PayloadSplicerAnalysis Methods //////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    /**
     * Set the channel that calibration Hits are written to.
     *
     * @param _outputChannel output channel.
     */
    public void
    addOutputChannelToCT(WritableByteChannel _outputChannel)
            {
            outputToCalibrationTrigger = new ChannelPayloadDestination(_outputChannel);
            }    
    /**
     * Set the channel that shower Hits are written to.
     *
     * @param _outputChannel output channel.
     */
    public void
    addOutputChannelToST(WritableByteChannel _outputChannel)
            {
            outputToShowerTrigger = new ChannelPayloadDestination(_outputChannel);
            }    
    
    /**
     * Return Spliceable factory.
     *
     * @return Spliceable factory.
     */
    public SpliceableFactory
    getFactory()
        {
        return factory;
        }

    /**
     * Route each new Hit to its output by trigger type.
     *
     * @param splicedObjects    List containing the Spliceable objects
     * @param lastObjectReturned offset of the last object added to the
     * un-sublisted List
     */
    public synchronized void
    execute(List splicedObjects, int lastObjectReturned)
        {
        setLastInputListSize(splicedObjects.size());

        int  listSize = splicedObjects.size();

        int  hitStatus = 0;

        StringBuffer message = new StringBuffer(DEFAULT_MESSAGE_LENGTH);

        // Resumes at the first entry not yet handled. For example, if the last list had 10 entries
        // and lastObjectReturned is 4, this starts at 6. The start must not pass listSize, because
        // the loop ends only on equality.
        for (int index = start - lastObjectReturned;
             listSize != index;
             index++)
            {
            HitPayload tPayload = (HitPayload)splicedObjects.get(index);
            try
			{
				// A hit that fails to load is printed and skipped.
				tPayload.loadPayload();
			}
			catch (IOException tIOException)
			{
			   tIOException.printStackTrace();
			   continue;
			}
			catch (DataFormatException tDataFormatException)
			{
			   tDataFormatException.printStackTrace();
			   continue;
			}
            // Hits of any type other than SHOWER (4) or CALIBRATION (2) are not written but are
            // still counted.
            hitStatus = (tPayload).getTriggerType();            
            
            try
            {
                // The two types differ, so a hit goes to at most one output.
                if(hitStatus==SHOWER){
                    tPayload.writePayload(outputToShowerTrigger);
                }
                if(hitStatus==CALIBRATION){
                    tPayload.writePayload(outputToCalibrationTrigger);
                }
            }
            catch (IOException ex)
            {
               // A failed write is printed and stops the splicer.
               System.out.println("exc in write "+ex);
               splicer.stop();
            }
            // Counts every hit loaded, written or not.
            count++;
            }

        // The next call resumes after every entry seen in this list.
        start = listSize;

        int cutoff = getCutoffSize();

        // A cutoff of 0 disables trimming. Otherwise the middle entry (index 500 of 1000) becomes
        // the earliest place of interest, so the older half can be dropped.
        if ((0 != cutoff) && (cutoff <= splicedObjects.size()))
            {
            splicer.setEarliestPlaceOfInterest((Spliceable)splicedObjects.get(splicedObjects.size() / 2));
            }

        int stop = getStopCount();

        // A stop count of 0 disables stopping. count is reset so another stopCount hits are needed
        // before the next stop.
        if ((0 != stop) && (stop <= count))
            {
            splicer.stop();

            count = 0;
            }
        }

    /////////////////////////////////////////////////////////////////////////
    /// HitAnalysis Methods ////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    public synchronized int
    getCount()
        {
        return count;
        }

    public synchronized int
    getCutoffSize()
        {
        return cutoffSize;
        }

    /**
     * Get size of List sent to the other execute() method.
     *
     * @return size of List sent to the other execute() method.
     */
    public synchronized int
    getLastInputListSize()
        {
        return lastInputListSize;
        }

    public synchronized int
    getStopCount()
        {
        return stopCount;
        }

    public synchronized void
    setCutoffSize(int _cutoffSize)
        {
        cutoffSize = _cutoffSize;
        }

    /**
     * Set the size of the List last sent to the execute() method.
     *
     * @param _listSize size of the List last sent to the execute() method.
     */
    private synchronized void
    setLastInputListSize(int _listSize)
        {
        lastInputListSize = _listSize;
        }

    public synchronized void
    setStopCount(int _stopCount)
        {
        stopCount = _stopCount;
        }

    public synchronized void
    setSplicer(Splicer _splicer)
        {
        splicer = _splicer;
        }
    }
