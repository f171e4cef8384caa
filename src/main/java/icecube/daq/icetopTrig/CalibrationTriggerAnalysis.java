package icecube.daq.icetopTrig;

import icecube.daq.common.DAQsplicedAnalysis;
import icecube.daq.payload.ChannelPayloadDestination;
import icecube.daq.payload.IDOMID;
import icecube.daq.payload.ISourceID;
import icecube.daq.payload.PayloadDestination;
import icecube.daq.payload.impl.SourceID4B;
import icecube.daq.payload.impl.UTCTime8B;
import icecube.daq.payload.splicer.PayloadAnalysis;
import icecube.daq.splicer.Spliceable;
import icecube.daq.splicer.SpliceableFactory;
import icecube.daq.splicer.Splicer;
import icecube.daq.trigger.IReadoutRequest;
import icecube.daq.trigger.IReadoutRequestElement;
import icecube.daq.trigger.impl.DOMID8B;
import icecube.daq.trigger.impl.HitPayload;
import icecube.daq.trigger.impl.HitPayloadFactory;
import icecube.daq.trigger.impl.TriggerRequestPayload;
import icecube.daq.trigger.impl.TriggerRequestPayloadFactory;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;
import java.util.List;
import java.util.Vector;
import java.util.zip.DataFormatException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements the DAQ splicer interface.  The splicer calls execute() when it
 * has queued up enough data.  Each Hit handed over is turned into a
 * TriggerRequestPayload and written to the output destination.  The class
 * getCount() method tells how many Payloads have been "processed".  The class
 * getCutoffSize() method tells how many Payloads must be in the Splicer queue
 * before calling the setEarliestPlaceOfInterest() method to cause old queued
 * data to be tossed; 0 means don't bother.
 */
public class
CalibrationTriggerAnalysis
    extends PayloadAnalysis
    implements DAQsplicedAnalysis
    {
    /////////////////////////////////////////////////////////////////////////
    /// Private Constants ///////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    /** Logging object. */
    private static final Log log =
        LogFactory.getLog(CalibrationTriggerAnalysis.class);

    /** Default size of message StringBuffer. */
    private static final int DEFAULT_MESSAGE_LENGTH = 79;

    /////////////////////////////////////////////////////////////////////////
    /// Private Classes /////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    /** Needed to build newPayload objects from the data stream. */
    private final HitPayloadFactory factory = new HitPayloadFactory();

    /////////////////////////////////////////////////////////////////////////
    /// Private Data Members ////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    /** Count of PayloadSpliceables sent to the CalibrationTrigger by the Splicer. */
    private int count;
    /** Splicer List.subList() starting Index (used to track Spliceables sent). */
    private int start;
    /** Maximum number of Spliceables in the Splicer queue before calling the
        setEarliestPlaceOfInterest() method. */
    private int cutoffSize;
    /** Size of the List last sent to the execute() method. */
    private int lastInputListSize;
    /** Maximum CalibrationTrigger count before notifying the Splicer to stop. */
    private int stopCount;
    /** Spliceable Queue. */
    private Splicer splicer;

    /**
     * Null until addOutputChannelToITT() is called; that must happen before the first execute(),
     * since every hit is written here.
     */
    private PayloadDestination outputToIcetopTrigger = null;    

    /**
     * These public fields are scratch state reused for every hit in execute().
     */
    public HitPayload mt_ThisHit = new HitPayload();
    public long mt_ThisHitTime = 0L;
    public UTCTime8B mt_FirstTime = null;
    public UTCTime8B mt_LastTime = null;
    public int mi_ReadoutType = 1;
    /**
     * The readout type, DOM ID and source IDs are fixed values, used unchanged in every request.
     */
    public IDOMID mt_IDomId = new DOMID8B(100L);
    public ISourceID mt_ISourceId = new SourceID4B(5000);
    public ISourceID mt_SourceID = new SourceID4B(5000);
    public int mi_TriggerUID = 4;
    public IReadoutRequestElement mt_RequestElement = null;
    /**
     * Emptied after each hit, so each readout request carries exactly one element.
     */
    public Vector mt_RequestElements = new Vector();
    public int mi_UID = 6;
    public int mi_TriggerType = 1;
    public int mi_TriggerConfigID = 12;
    public ISourceID mt_RequestorSourceID = new SourceID4B(150);
    public IReadoutRequest mt_Request = null;
    /**
     * Also emptied after each hit, so each trigger request holds only the current hit.
     */
    public Vector mt_HitsInTriggerVector = new Vector();


    /////////////////////////////////////////////////////////////////////////
    /// Constructors ////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////


    /**
     * Constructor.
     */
    public
    CalibrationTriggerAnalysis()
        {
	
        }

    /**
     * Constructor that sets the cutoffSize data member.  See class header.
     *
     * @param _cutoffSize maximum number of Spliceables in the Splicer queue before calling
     *                the setEarliestPlaceOfInterest() method
     */
    public
    CalibrationTriggerAnalysis(int _cutoffSize)
        {
        // A stop count of 0 means the Splicer is never stopped.
        this(_cutoffSize, 0);
        }

    /**
     * Constructor that sets the cutoffSize and stopCount data members.  See
     * class header.
     *
     * @param _cutoffSize maximum number of Spliceables in the Splicer queue before
     *                calling the setEarliestPlaceOfInterest() method
     * @param _stopCount maximum number of CalibrationTrigger counts to process before
     *               notifying the Splicer to stop
     */
    public
    CalibrationTriggerAnalysis(int _cutoffSize, int _stopCount)
        {
        cutoffSize = _cutoffSize;
        stopCount = _stopCount;
        }

    /**
     * Set the channel to which the trigger requests are written.
     *
     * @param stdoutputChannel output channel.
     */
    public  void
    addOutputChannelToITT(WritableByteChannel stdoutputChannel)
            {
            // Replaces any destination set earlier.
            outputToIcetopTrigger = new ChannelPayloadDestination(stdoutputChannel);
            }    

    /////////////////////////////////////////////////////////////////////////
    /// PayloadSplicerAnalysis Methods //////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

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
     * Process many Spliceables.  Each new Hit is written out as a trigger
     * request; once the cutoff size is reached the Splicer is told to drop
     * the older half of its queue.
     *
     * @param splicedObjects List containing the Spliceable objects
     * @param lastObjectReturned offset of the last object added to the
     * un-sublisted List
     */
    public synchronized void
    execute(List splicedObjects, int lastObjectReturned)
        {
        setLastInputListSize(splicedObjects.size());

        int  listSize = splicedObjects.size();

        StringBuffer message = new StringBuffer(DEFAULT_MESSAGE_LENGTH);
		
        
        // Resumes at the first entry not yet handled. For example, if the last list had 10 entries
        // and lastObjectReturned is 4, this starts at index 6. start - lastObjectReturned must be
        // between 0 and listSize, because the loop ends only on equality.
        for (int index = start - lastObjectReturned;
             listSize != index;
             index++)
            {
            // Every Spliceable must be a HitPayload, which is what the factory builds.
            mt_ThisHit = (HitPayload)splicedObjects.get(index);
            
            try
			{
				// A hit that fails to load is printed and skipped.
				mt_ThisHit.loadPayload();
			}
			catch (IOException tIOException)
			{
			    System.out.println("Class("+this.getClass().getName()+"):HitPayload.getTriggerType() IOException="+tIOException);
			    tIOException.printStackTrace();
			    continue;
			}
			catch (DataFormatException tDataFormatException)
			{
			   System.out.println("Class("+this.getClass().getName()+"):HitPayload.getTriggerType() DataFormatException="+tDataFormatException);
			   tDataFormatException.printStackTrace();
			   continue;
			}
            mt_HitsInTriggerVector.add(mt_ThisHit);
            
            // The hit time is used as both the first and last time, so each readout window covers
            // a single instant.
            mt_ThisHitTime = mt_ThisHit.getPayloadTimeUTC().getUTCTimeAsLong();
            mt_FirstTime = UTCTime8B.getFromPool();
            mt_FirstTime = new UTCTime8B(mt_ThisHitTime);
            mt_LastTime  = UTCTime8B.getFromPool();
            mt_LastTime  = new UTCTime8B(mt_ThisHitTime);
           
            mt_RequestElement = TriggerRequestPayloadFactory.createReadoutRequestElement(mi_ReadoutType, mt_FirstTime, mt_LastTime, mt_IDomId, mt_ISourceId);
           
            mt_RequestElements.add(mt_RequestElement);
  
            mt_Request = TriggerRequestPayloadFactory.createReadoutRequest(mt_SourceID, mi_TriggerUID, mt_RequestElements);

            
            TriggerRequestPayload tPayload = new TriggerRequestPayload();
          
            // The request is built from the vectors holding just this hit and its one element.
            tPayload.initialize(mi_UID, mi_TriggerType, mi_TriggerConfigID, mt_RequestorSourceID, mt_FirstTime, mt_LastTime, mt_HitsInTriggerVector, mt_Request);
          
            try
            {
                // A write failure is printed and stops the splicer: the output takes no more.
                tPayload.writePayload(outputToIcetopTrigger);
            }
            catch (IOException ex)
            {
               System.out.println("exc in write "+ex);
               splicer.stop();
            }
            // Cleared after the write so the next request starts empty.
            mt_RequestElements.removeAllElements();
            mt_HitsInTriggerVector.removeAllElements();
            count++;
            }

        // The next call resumes after every entry seen in this list.
        start = listSize;

        int cutoff = getCutoffSize();

        // A cutoff of 0 disables trimming. With 1000 or more entries queued, the entry at size / 2
        // (index 500 of 1000) becomes the earliest place of interest, so the older half can be
        // dropped.
        if ((0 != cutoff) && (cutoff <= splicedObjects.size()))
            {
            splicer.setEarliestPlaceOfInterest((Spliceable)splicedObjects.get(splicedObjects.size() / 2));
            }

        int stop = getStopCount();

        // A stop count of 0 disables stopping. count is reset so another stopCount hits are needed
        // before the next stop.
        if ((0 != stop) && (stop <= count))
            {
            // In CalibrationTrigger, a stop leads to dispose and to the generators finishing.
            splicer.stop();

            count = 0;
            }
        }

    /////////////////////////////////////////////////////////////////////////
    /// CalibrationTriggerAnalysis Methods ////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    /**
     * Get number of CalibrationTrigger count value.
     *
     * @return number of CalibrationTrigger count value.
     */
    public synchronized int
    getCount()
        {
        return count;
        }

    /**
     * Get number of queued Spliceables at which the Splicer is to call the
     * setEarliestPlaceOfInterest() method.
     *
     * @return number of queued Spliceables at which the Splicer is to call
     *         the setEarliestPlaceOfInterest() method.
     */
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

    /**
     * Get value at which this class notifies the Splicer to stop.
     *
     * @return value at which this class notifies the Splicer to stop.
     */
    public synchronized int
    getStopCount()
        {
        return stopCount;
        }

    /**
     * Set the number of queued Spliceables at which the Splicer is to call the
     * setEarliestPlaceOfInterest() method.
     *
     * @param _cutoffSize number of queued Spliceables at which the Splicer is to call
     *                the setEarliestPlaceOfInterest() method.
     */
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

    /**
     * Set the value at which this class notifies the Splicer to stop.
     *
     * @param _stopCount number of Payloads to process before notifying
     *               the Splicer to stop
     */
    public synchronized void
    setStopCount(int _stopCount)
        {
        stopCount = _stopCount;
        }

    /**
     * Set the Splicer to use.
     *
     * @param _splicer Splicer to use.
     */
    public synchronized void
    setSplicer(Splicer _splicer)
        {
        splicer = _splicer;
        }
    }
