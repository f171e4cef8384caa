/*
 * Wraps a StandardSplicer built around a DAQsplicedAnalysis and exposes splicer state and analysis
 * counters as a JMX bean whose name comes from the component. The constructor builds the splicer
 * and hands it back to the analysis, so each refers to the other before any channel is added.
 * Callers add channels, then start, stop or forceStop the splicer; register publishes the bean
 * under its name, and clear stops and disposes of the splicer and unregisters the bean. Failures
 * in addChannel, register and clear are logged as warnings, not thrown.
 */
package icecube.daq.common;

import icecube.daq.splicer.StandardSplicer;
import icecube.icebucket.jmx.Ice3Jmx;

import java.nio.channels.SelectableChannel;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.system.ServiceMBeanSupport;

public class DAQsplicerMBean extends ServiceMBeanSupport
{
    private Log log = LogFactory.getLog(DAQsplicerMBean.class);
	private String DAQcomponent = "";
	private int DAQcomponentID = 0;
	private String splicerName = "";
	private ObjectName DAQsplicerMBeanName = null;
	private MBeanServer JMXServer = null;
	public StandardSplicer splicer = null;
	private DAQsplicedAnalysis analysis = null;
	/**
	 * Counts only the channels whose addSpliceableChannel call returned without an exception;
	 * nothing in this class ever decrements it, including clear.
	 */
	public int numSplicerChannels = 0;
	
	public DAQsplicerMBean( DAQsplicedAnalysis analysis, String DAQcomponent, 
	                        int DAQcomponentID, String splicerName, 
	                        MBeanServer JMXServer ) 
		throws Exception
	{
		this.DAQcomponent = DAQcomponent;
		this.DAQcomponentID = DAQcomponentID;
        this.splicerName = splicerName;
        this.JMXServer = JMXServer;
        this.analysis = analysis;
        this.splicer = new StandardSplicer( analysis );
        
		// tell the analysis module that the splicer will be its associated 
		// splicer
		
		analysis.setSplicer( this.splicer );
	}
	
	//	Splicer interface methods
	public String getSplicerState()
	{
		return this.splicer.getStateString();
	}
	
	public int getNumberSplicerChannels()
	{
		return this.numSplicerChannels;	
	}
	//	End Splicer interface methods
	
	//	Analysis interface methods
	public int getCount() 
	{
		return this.analysis.getCount();
	}
	
	public int getLastInputListSize()
	{
		return this.analysis.getLastInputListSize();
	}
	
	public int getStopCount()
	{
		return this.analysis.getStopCount();
	}
	
	public int getCutoffSize()
	{
		return this.analysis.getCutoffSize();
	}
	//	End analysis interface methods
	
	public void addChannel( SelectableChannel channel )
	{
		try
		{
			this.splicer.addSpliceableChannel( channel );
			// The increment comes after the add, so an add that throws leaves the count unchanged.
			this.numSplicerChannels++;
		}
		catch( Exception e )
		{
	        log.warn(
	                "DAQ Component " + this.DAQcomponent + " " + 
	                this.DAQcomponentID + 
	                " exception while adding splicer channel" + e + ".");
		}
	}
	
	public void start()
	{
		this.splicer.start();
	}
	
	public void stop()
	{
		this.splicer.stop();
	}
	
	public void forceStop()
	{
		this.splicer.forceStop();
	}
	
	public void dispose()
	{
		this.splicer.dispose();
	}
	
	public void register()
	{
        try
        {
            // The name is built from the component, the fixed "status" value, the id and the
            // splicer name, and is kept so that clear can unregister the same name later.
            this.DAQsplicerMBeanName = 
                DAQMonitorComponent.createWithName(
                        this.DAQcomponent, 
                        "status", 
                        this.DAQcomponentID, 
                        this.splicerName );	            
            
            
        	Ice3Jmx.registerXMbean( this, this.DAQsplicerMBeanName, 
        	                         this.JMXServer );
        }
        catch ( Exception e )
        {
            log.warn(
                    "DAQ Component " + this.DAQcomponent + " "
                            + this.DAQcomponentID
                            + " exception while registering DAQsplicerMBean" + e
                            + ".");
        }
	}
	
	public void clear()
	{
		try
		{
			// forceStop runs before dispose; if either throws, a warning is logged and the
			// unregister step in the second try block still runs.
			this.forceStop();
			this.dispose();
		}
		catch( Exception e )
		{
			log.warn(
		            "DAQ Component " + this.DAQcomponent + " " + 
		            this.DAQcomponentID + 
		            " exception while dispose() of splicer. " + e + ".");
		}
		try
		{
			// The name is null when register never ran or failed while building it; if the name
			// was built but registration failed, unregisterMBean throws and only a warning is
			// logged.
			if ( this.DAQsplicerMBeanName != null )
			{
				this.JMXServer.unregisterMBean( this.DAQsplicerMBeanName );
			}
		}
		catch( Exception e )
		{
			log.warn(
		            "DAQ Component " + this.DAQcomponent + " " + 
		            this.DAQcomponentID + 
		            " exception while unregistering DAQsplicerMBean" + e + ".");
		}
	}

}
