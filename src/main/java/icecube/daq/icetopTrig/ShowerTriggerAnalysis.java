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
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.DataFormatException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Time-window analysis. Each hit stays active until CWND after its own time. When a hit arrives
 * after every active hit has expired, the hits collected so far are written as one trigger request
 * if there are at least THRESHOLD of them.
 */
public class ShowerTriggerAnalysis
    extends PayloadAnalysis
    implements DAQsplicedAnalysis

{
    private static final Log log = LogFactory.getLog(ShowerTriggerAnalysis.class);

    private static final int DEFAULT_MESSAGE_LENGTH = 79;

    /**
     * Added to a hit's getUTCTimeAsLong value to get its end time, in the same units.
     */
    private int CWND=100000;
    /**
     * Minimum number of collected hits needed to issue a trigger.
     */
    private int THRESHOLD=4;
    private final HitPayloadFactory factory = new HitPayloadFactory();
    private int                    cutoffSize;
    private Splicer                splicer;
    private int                    start;
    private int                    count;
    private int                    stopCount;
    private int                    lastInputListSize;

    private PayloadDestination     outputToIcetopTrigger = null;


    public HitPayload mt_thisHit = new HitPayload();
    public Vector mt_HitsInTriggerVector = new Vector();
    public Vector mt_ActiveHitsVector = new Vector();
    public Vector mt_ActiveHitTimesVector = new Vector();
    public Iterator mt_HitsInTriggerIterator;
    public Iterator mt_ActiveHitsIterator;
    public Iterator mt_ActiveHitTimesIterator;
    public boolean mb_IssueTrigger=false;
    public UTCTime8B mt_thisHitTime=null;
    public UTCTime8B mt_FirstTime=null;
    public UTCTime8B mt_LastTime=null;
    public int mi_ReadoutType=1;
    public IDOMID mt_IDomId= new DOMID8B(100L);
    public ISourceID mt_ISourceId = new SourceID4B(152);
    public ISourceID mt_SourceID = new SourceID4B(151);
    public int mi_TriggerUID=4;
    public IReadoutRequestElement mt_RequestElement=null;
    public Vector mt_RequestElements= new Vector();

    public int mi_UID=6;
    public int mi_TriggerType=2;
    public int mi_TriggerConfigID=12;
    public ISourceID mt_RequestorSourceID = new SourceID4B(150);
    public IReadoutRequest mt_Request=null;


    /**
     * Constructor that uses defaults.
     */
    public ShowerTriggerAnalysis()
    {
	super();
    }

    /**
     * Constructor for ShowerTriggerAnalysis.
     *
     * @param cutoffSize if the list.size() test is true, then the list.get(size / 2)
     *                   is used as the earliestPlaceOfInterest availabel to the splicer;
     *                   a zero value disables this test
     */
    public ShowerTriggerAnalysis(int cutoffSize)
    {
        this(cutoffSize, 0);
    }

    /**
     * Constructor for ShowerTriggerAnalysis.
     *
     * @param cutoffSize if the list.size() test is true, then the list.get(size / 2)
     *                   is used as the earliest place of interest available to the splicer;
     *                   a zero value disables this test
     * @param stopCount  the splicer is signalled to stop once this many hits have been
     *                   analyzed; a zero value disables this test
     */
    public ShowerTriggerAnalysis(int cutoffSize, int stopCount)
    {
        this.cutoffSize = cutoffSize;
        this.stopCount  = stopCount;
    }

    /**
     * Add a channel to which this analysis can send its trigger output
     *
     * @param outputChannel the channel to which this analysis sends its trigger output
     */
    public void addOutputChannelToITT(WritableByteChannel outputChannel)
    {
        outputToIcetopTrigger = new ChannelPayloadDestination(outputChannel);
    }



    /**
     * Get the factory used to create Spliceable objects
     *
     * @return a SpliceableFactory
     */
    public SpliceableFactory getFactory()
    {
        return factory;
    }

    /**
     * Analyze the list of spliced payloads.
     *
     * @param splicedObjects the list of spliced payloads over which this is to be run.
     * @param interest the amount by which the start of the list has moved since the last call.
     */
    public synchronized void execute(List splicedObjects, int interest)
    {
        setLastInputListSize(splicedObjects.size());
        int finished = splicedObjects.size();
        StringBuffer message = new StringBuffer(DEFAULT_MESSAGE_LENGTH);
        // start is the end index reached by the previous call. Subtracting interest, the distance
        // the list front has moved since then, gives the same hit's index in this list, so each
        // hit is handled once; e.g. start 10 and interest 4 resume at index 6.
        for (int index = start-interest; finished != index; index++)
        {
            mt_thisHit = ((HitPayload)splicedObjects.get(index));
	    try
		{
		    // A hit that fails to load is printed and skipped.
		    mt_thisHit.loadPayload();
		}
	    catch (IOException tIOException )
		{
		    System.out.println("Class("+this.getClass().getName()+"):HitPayload.getTriggerType() IOException="+tIOException );//DEBUG
		    tIOException.printStackTrace();
		    continue;
		}
	    catch (DataFormatException tDataFormatException )
		{
		    System.out.println("Class("+this.getClass().getName()+"):HitPayload.getTriggerType() DataFormatException="+tDataFormatException );//DEBUG
		    tDataFormatException.printStackTrace();
		    continue;
		}

	    int itemp = mt_thisHit.getTriggerType();
	    mt_thisHitTime = (UTCTime8B)mt_thisHit.getPayloadTimeUTC();

	    mb_IssueTrigger=updateActiveHitList();
	    if (mb_IssueTrigger)
	    {

		    // The trigger window runs from the first collected hit's time to the last one's.
		    UTCTime8B inDet = (UTCTime8B)((HitPayload)mt_HitsInTriggerVector.firstElement()).getPayloadTimeUTC();
		    UTCTime8B fin = (UTCTime8B)((HitPayload)mt_HitsInTriggerVector.lastElement()).getPayloadTimeUTC();

		    mt_FirstTime=UTCTime8B.getFromPool();
		    mt_FirstTime= new UTCTime8B(inDet);
		    mt_LastTime=UTCTime8B.getFromPool();
		    mt_LastTime= new UTCTime8B(fin);

                  mt_RequestElement = TriggerRequestPayloadFactory.createReadoutRequestElement(mi_ReadoutType, mt_FirstTime, mt_LastTime, mt_IDomId, mt_ISourceId);

                  mt_RequestElements.add(mt_RequestElement);

                  mt_Request = TriggerRequestPayloadFactory.createReadoutRequest(mt_SourceID, mi_TriggerUID, mt_RequestElements);

		    TriggerRequestPayload tPayload = new TriggerRequestPayload(); 
		    tPayload.initialize( mi_UID,  mi_TriggerType,  mi_TriggerConfigID,  mt_RequestorSourceID,  mt_FirstTime,  mt_LastTime,  mt_HitsInTriggerVector,  mt_Request);


		    // finished making the trigger... time to send it.
		    try
			{
			    // A write failure is printed and stops the splicer; the collected hits are
			    // cleared either way.
			    tPayload.writePayload( outputToIcetopTrigger);
			}
		    catch( IOException ex)
			{
			    System.out.println("exc in write " + ex);
			    splicer.stop();
			}

		    mt_HitsInTriggerVector.removeAllElements();
		    mt_RequestElements.removeAllElements();
	    }

	    // Runs after every hit, including right after a trigger, so the new collection starts from
	    // the current active hits.
	    formTrigger();
 	    count++;
        }

        // The next call resumes from the list size seen at entry.
        start = finished;
        int currentCutoff = getCutoffSize();
        // Once the list holds at least cutoffSize entries, the middle entry becomes the earliest
        // place of interest so the splicer can drop the older half; e.g. 1000 entries mark index
        // 500.
        if (0 != currentCutoff && currentCutoff <= splicedObjects.size())
        {
            splicer.setEarliestPlaceOfInterest((Spliceable )splicedObjects.get(splicedObjects.size() / 2));
        }

        int currentStopCount = getStopCount();
        // After stopCount hits the splicer is stopped and count resets, so the test can fire again
        // after another stopCount hits.
        if (0 != currentStopCount && currentStopCount <= count)
        {
            splicer.stop();
            count = 0;
        }
    }


    /**
     * With nothing collected, copies every active hit. Otherwise it appends the active hit that
     * follows the last collected one.
     */
    public void formTrigger()
    {

	if(mt_HitsInTriggerVector.size()==0)
	    {
		                // only place where the hit can be added...
		mt_HitsInTriggerVector.addAll(0,mt_ActiveHitsVector);
	    }
	else
	    {
		// this is not safe.  Consider buffering hits
		HitPayload lastHitInTrigger=null;
		int indexOfSameHitInAL=0;
		
		mt_ActiveHitsIterator = mt_ActiveHitsVector.iterator();
		lastHitInTrigger = (HitPayload)mt_HitsInTriggerVector.lastElement();
		indexOfSameHitInAL = mt_ActiveHitsVector.indexOf(lastHitInTrigger);
		if(indexOfSameHitInAL != -1)
		    {
			// then there are more elements in the AL
			mt_HitsInTriggerVector.addElement(mt_ActiveHitsVector.elementAt(indexOfSameHitInAL+1));
		    }
	    }    
    }
    


    
    /**
     * mt_ActiveHitsVector and mt_ActiveHitTimesVector are parallel, and index 0 in each is the
     * same hit. End times are hit time plus a constant, so with hits arriving in time order they
     * ascend. Expiry can therefore stop at the first end time still ahead.
     */
    public boolean updateActiveHitList() 
    {
        int iIsHitNotActive=0;
	boolean bIssueTrigger=false;

	mt_ActiveHitTimesIterator = mt_ActiveHitTimesVector.iterator();
	while ( mt_ActiveHitTimesIterator.hasNext() == true)
	{
            UTCTime8B activeHitTime = (UTCTime8B)mt_ActiveHitTimesIterator.next();
            iIsHitNotActive=mt_thisHitTime.compareTo(activeHitTime);
	    // compareTo >= 0 means this hit is at or past that end time, so the oldest active hit
	    // expires.
	    if (iIsHitNotActive >= 0)
	    {
		// this hit has taken place after the last 
		// hit in my list... clean up 
		mt_ActiveHitTimesIterator.remove(); // delete from the times AL
		mt_ActiveHitsVector.remove(0); // about to delete
		// from the hit AL...first one

	    }
	    else
	    {
		break;
	    }
         }

	 // An empty active list means the window closed before this hit. It is also empty on the very
	 // first hit, when nothing has been collected and no trigger can fire. Collections below
	 // THRESHOLD are discarded.
	 if (mt_ActiveHitsVector.size() == 0)
	 {    // this is the first hit, then I have to make sure it gets saved.

	     if (mt_HitsInTriggerVector.size()>=THRESHOLD)
	     {
		 bIssueTrigger=true;
	     }
	     else
	     {
		 bIssueTrigger=false;
		 mt_HitsInTriggerVector.removeAllElements();
	     }
	 }

	 mt_ActiveHitsVector.add(mt_thisHit);

	 // E.g. a hit at 5000000 gets end time 5100000.
	 UTCTime8B thisHitEndTime=new UTCTime8B(mt_thisHitTime.getUTCTimeAsLong()+CWND);
	 mt_ActiveHitTimesVector.add(thisHitEndTime);

	 return(bIssueTrigger);

     }


	

    /* ACCESSORS AND MUTATORS */	    

    /**
     * Get the current count.
     *
     * @return the count.
     */
    public synchronized int getCount()
    {
        return count;
    }

    /**
     * The cutoffSize specifies the threshold at which this analysis lets
     * the splicer know that all payloads below the (threshold / 2) can be
     * safely removed from the list. If set to zero, this method disables
     * such processing.
     *
     * @return the cutoffSize.
     */
    public synchronized int getCutoffSize()
    {
        return cutoffSize;
    }

    /**
     * Get the size of the list as of the most recent execution.
     *
     * @return the size.
     */
    public synchronized int getLastInputListSize()
    {
        return lastInputListSize;
    }

    /**
     * Get the stop count. A zero value indicates that this will
     * not stop.
     *
     * @return the stop count.
     */
    public synchronized int getStopCount()
    {
        return stopCount;
    }

    /**
     * Set the cutoffSize.
     *
     * @param cutoffSize the cutoffSize to set.
     */
    public synchronized void setCutoffSize(int cutoffSize)
    {
        this.cutoffSize = cutoffSize;
    }

    /**
     * Set the size of the list as of the most recent execution.
     *
     * @param size the size.
     */
    private synchronized void setLastInputListSize(int size)
    {
        this.lastInputListSize = size;
    }

    /**
     * Set the stop count. A zero value indicates that this will
     * not stop.
     *
     * @param stopCount the stopCount to set.
     */
    public synchronized void setStopCount(int stopCount)
    {
        this.stopCount = stopCount;
    }

    /**
     * Set the splicer which is to be used to to dispose of unnecessary
     * payloads.
     *
     * @param splicer the splicer to set.
     */
    public synchronized void setSplicer(Splicer splicer)
    {
        this.splicer = splicer;
    }
}
