package icecube.daq.icetopTrig;

import icecube.daq.common.DAQsplicedAnalysis;
import icecube.daq.payload.ChannelPayloadDestination;
import icecube.daq.payload.FilePayloadDestination;
import icecube.daq.payload.IDOMID;
import icecube.daq.payload.ISourceID;
import icecube.daq.payload.impl.SourceID4B;
import icecube.daq.payload.impl.UTCTime8B;
import icecube.daq.payload.splicer.PayloadAnalysis;
import icecube.daq.splicer.Spliceable;
import icecube.daq.splicer.SpliceableFactory;
import icecube.daq.splicer.Splicer;
import icecube.daq.trigger.IReadoutRequest;
import icecube.daq.trigger.IReadoutRequestElement;
import icecube.daq.trigger.impl.DOMID8B;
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
 * This is the IcetopTriggerAnalysis class which implements DAQsplicedAnalysis
 * by providing the getFactory() and execute() methods. It merges overlapping
 * trigger requests from the splicer into a single trigger request, which is
 * written to a file or channel payload destination.
 */
public class IcetopTriggerAnalysis extends PayloadAnalysis implements DAQsplicedAnalysis
{
    private static final Log log = LogFactory.getLog(IcetopTriggerAnalysis.class);   
    private int cutoffSize;
    private int lastInputListSize;
    private int count;
    private int stopCount;
    private Splicer splicer;
    /**
     * Index in the spliced list of the first entry not yet processed. It is stored as end after
     * each call.
     */
    private int start;

    private FilePayloadDestination filePayloadDestination = null;
    private ChannelPayloadDestination channelPayloadDestination = null; 

    
    private static final int DEFAULT_MESSAGE_LENGTH = 79;
    private final TriggerRequestPayloadFactory factory = new TriggerRequestPayloadFactory();
 
    public UTCTime8B mt_FirstTime = null;
    public UTCTime8B mt_LastTime = null;
    public Vector mt_TriggersVector = new Vector();
    public UTCTime8B tThisTriggerFirstTime = null;
    public UTCTime8B tThisTriggerLastTime = null;
    
    // Readout Request Object
    public int mi_ReadoutType = 1;
    
    public IDOMID mt_IDomId = new DOMID8B(100L);

    // place holders for detector SubsystemId
    public ISourceID mt_ISourceId = new SourceID4B(5000);
    public ISourceID mt_SourceID = new SourceID4B(5000);

    public int mi_TriggerUID = 4;
    
    public IReadoutRequestElement mt_RequestElement = null;
    public Vector mt_RequestElements = new Vector();
    
    // Trigger Object
    public int mi_UID = 6;
    public int mi_TriggerType = 1;
    public int mi_TriggerConfigID = 12;

    public ISourceID mt_RequestorSourceID = new SourceID4B(5000);

    public IReadoutRequest mt_Request = null;

    public boolean mb_IsOutputDestinationFile = false;    

    public IcetopTriggerAnalysis()
    {
       
    }
	
    public IcetopTriggerAnalysis(int cutoffSize, int stopCount)
    {
	this.cutoffSize = cutoffSize;
	this.stopCount = stopCount;
    }
	
    /*
     * create a PayloadDestination object based on channel
     * 
     */
    public void addOutputChannel(WritableByteChannel outputChannel) {
       
	channelPayloadDestination = new ChannelPayloadDestination(outputChannel);
    }

    /**
     * A file that can't be opened fails the caller, which has no output then.
     */
    public void addOutputFileChannel(String outputFileName) throws IOException {

	try{
	    filePayloadDestination = new FilePayloadDestination(outputFileName);
	    mb_IsOutputDestinationFile = true;
		
	}catch (IOException io) {
	    System.out.println("error in opening out file "+ io);
	    throw io;
	}
    }
    
    public SpliceableFactory getFactory()
    {
	return factory;
    }
	
    /**
     * Synchronized with all getters and setters, so the counters and cutoff are read consistently
     * while a list is processed.
     */
    public synchronized void execute(List splicedObjects, int decrement)
    {
	setLastInputListSize(splicedObjects.size());

	TriggerRequestPayload tThisTrigger;
	StringBuffer result = new StringBuffer(DEFAULT_MESSAGE_LENGTH);
	int end = splicedObjects.size();
	   
	// The splicer drops decrement entries from the front between calls, so the old start shifts
	// down, e.g. start 10 and decrement 4 resume at index 6.
	for (int index = start - decrement; end != index; index++)
        {
	    tThisTrigger = (TriggerRequestPayload)splicedObjects.get(index);
			
	    try
	    {
		// A trigger that fails to load is printed and skipped.
		tThisTrigger.loadPayload();
	    }
	    catch (IOException tIOException)
	    {
		System.out.println("Class(" + this.getClass().getName() + "):HitPayload.getTriggerType() IOException=" + tIOException);
		tIOException.printStackTrace();
		continue;
	    }
	    catch (DataFormatException tDataFormatException)
	    {
		System.out.println("Class(" + this.getClass().getName() + "):HitPayload.getTriggerType() DataFormatException=" + tDataFormatException);
		tDataFormatException.printStackTrace();
		continue;
	    }			
		
	    tThisTriggerFirstTime = UTCTime8B.getFromPool();
	    tThisTriggerFirstTime = (UTCTime8B)tThisTrigger.getFirstTimeUTC();
	    
	    tThisTriggerLastTime = UTCTime8B.getFromPool();
	    tThisTriggerLastTime = (UTCTime8B)tThisTrigger.getLastTimeUTC();
	    
	    // The first trigger ever seen opens the window.
	    if ((mt_FirstTime == null) && (mt_LastTime == null))
	    {
		mt_TriggersVector.add(tThisTrigger);
		
		mt_FirstTime = tThisTriggerFirstTime;
		mt_LastTime = tThisTriggerLastTime;
	    }
	    else
	    {
		boolean bIsOverlap = false;
		// Overlap means this trigger starts at or before the window end. For example, window
		// 100..200 with trigger 150..250 merges to 100..250, while a trigger starting at 251
		// closes it.
		int iIsOverlap = tThisTriggerFirstTime.compareTo(mt_LastTime);
		if (iIsOverlap <= 0){
		    bIsOverlap = true;
		}
		else {
		    bIsOverlap = false;
		}
		
		if (bIsOverlap)
		{
		    System.out.println("overlap "+ this.mt_TriggersVector.size() + "..." + tThisTriggerFirstTime.getUTCTimeAsLong());
		    mt_TriggersVector.add(tThisTrigger);
		    
		    // The window end only grows, so a trigger lying inside the window leaves it unchanged.
		    int iExtendWindow = tThisTriggerLastTime.compareTo(mt_LastTime);
		    if (iExtendWindow > 0){
			mt_LastTime = tThisTriggerLastTime;
		    }
		}

		// The open window is written only when a later trigger starts after its end. The last
		// window stays held until then.
		if (!bIsOverlap)
		{		    
		    mt_RequestElement = TriggerRequestPayloadFactory.createReadoutRequestElement(mi_ReadoutType,mt_FirstTime,mt_LastTime,mt_IDomId,mt_ISourceId);
		    mt_RequestElements.add(mt_RequestElement);
		    mt_Request = TriggerRequestPayloadFactory.createReadoutRequest(mt_SourceID,mi_TriggerUID,mt_RequestElements);
	
		    TriggerRequestPayload tPayload = new TriggerRequestPayload();
		    
		    // updating payload object
		    tPayload.initialize(mi_UID, mi_TriggerType, mi_TriggerConfigID, mt_RequestorSourceID, 
				       mt_FirstTime, mt_LastTime, mt_TriggersVector, mt_Request);
		   		    
		    try{
		  		    		 
		    	if(mb_IsOutputDestinationFile)
		    	{
		    		tPayload.writePayload(filePayloadDestination);
		    	}
		    	else
		    	{
		    		tPayload.writePayload(channelPayloadDestination);
		    	}
		        		    
		    } catch ( IOException ex) { System.out.println("exc in write "+ ex); splicer.stop();}

		    // The new window starts from the trigger that closed the old one.
		    mt_FirstTime = tThisTriggerFirstTime;
		    mt_LastTime = tThisTriggerLastTime;

		    //clean the request elements and clear the trigger vector for 
		    // its new value
		    mt_RequestElements.removeAllElements();
		    mt_TriggersVector.removeAllElements();
		    mt_TriggersVector.add(tThisTrigger);
		}
	    }
	    count++;
	}
	// Stored so the next call resumes after the entries processed here.
	start = end;
		
	// retain some hits for overlap with next splicedObjects list:
	int iCutOffSize = getCutoffSize();
	// A cutoff of 0 disables this. Otherwise, once the list has at least cutoffSize entries, the
	// middle one becomes the earliest place of interest, e.g. 12 entries gives index 6.
	if (0 != iCutOffSize && iCutOffSize <= splicedObjects.size())
        {
	    splicer.setEarliestPlaceOfInterest((Spliceable)(splicedObjects.get(splicedObjects.size() / 2)));
	}
		
	//Put this as a test feature in the program.
	//If the value of StopCount is not 0 and if we have reached
	//that number key in here if you want.
	int iStopCount = getStopCount();
	// count covers triggers processed across calls. A stopCount of 0 disables stopping. setSplicer
	// must have been called before either splicer call is reached.
	if (0 != iStopCount && iStopCount <= count)
	{
	    //do the following in case you care, the below will cause the splicer to stop.
	    splicer.stop();
	    // reset the count to 0.
	    count = 0;
	}
    }

	
    /**
     * @return Returns the count.
     */
    public synchronized int getCount()
    {
	return count;
    }
	
    /**
     * @return cutoffSize
     */
    public synchronized int getCutoffSize()
    {
	return cutoffSize;
    }
	
    public synchronized int getLastInputListSize()
    {
	return lastInputListSize;
    }
	
    /**
     * @return stopCount
     */
    public synchronized int getStopCount()
    {
	return stopCount;
    }
    
    /**
     * @param cutoffSize
     */
    public synchronized void setCutoffSize(int cutoffSize)
    {
	this.cutoffSize = cutoffSize;
    }
    private synchronized void setLastInputListSize(int length)
    {
	lastInputListSize = length;
    }
    /**
     * @param stopCount
     */
    public synchronized void setStopCount(int stopCount)
    {
	this.stopCount = stopCount;
    }
    
    public synchronized void setSplicer(Splicer splicer_){
	splicer = splicer_;
    }
}
