/*
 * Requests a monitor record, or wraps a reply that carries one. The buffer constructor tries to
 * parse msgData into a MoniMsg at once and keeps null if the parse fails. getMoniMsg hands that
 * record out only for responses. toString parses msgData again and prints either the record or a
 * corruption marker.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Get Monitor Message
 */
public
class DataAccGetMonitorMsg
	extends DOMMsg
{
	
	/**
	 * Holds the record parsed in the buffer constructor. It is null after a failed parse, and also
	 * when the no-argument constructor is used.
	 */
	private MoniMsg                   mr;

	//very minimal constructor
	public DataAccGetMonitorMsg()
	{
		// Creates the request from the codes 3 and 12.
		super( 3, 12 );
	}
	
	//simple constructor
	public DataAccGetMonitorMsg( final ByteBuffer msgBuffer_ )
	{
		super( msgBuffer_ );
		// The parse is attempted for every wrapped buffer, including non-responses, and its
		// failure is swallowed.
		try
		{	mr = new MoniMsg(msgData);
		}
		catch(UnexpectedMsgStructureException u)
		{	mr = null;
		}
	}
	
	/**
	 * Throws for non-responses, but may return null for a response whose record could not be
	 * parsed.
	 */
	public MoniMsg getMoniMsg() throws NotDOMMsgResponseException
	{
		if(!isResponse)
		{	throw new NotDOMMsgResponseException();
		}
		else return mr;
	}

	/*
	 * The string representation of this message, for debugging or documentation
	 * purposes. 
	 */
	public
	String
	toString()
	{
		String tmpStr = new StringBuffer( "Message Type: " )
			.append( Unsigned.getUnsignedByte( msgBuffer, 0 ) ).append( "\n" )
			.append( "Message Subtype: " )
			.append( Unsigned.getUnsignedByte( msgBuffer, 1 ) ).append( "\n" )
			.append( "Message Status: " ).append( getMsgStatus() ).append( "\n" )
			.append( "Message Logging: " ).append( getMsgLogging() ).append( "\n" )
			.append( "Message Error Severity: " ).append( getMsgErrorSeverity() ).append( "\n" )
			.append( "Message Length:  " ).append( msgBuffer.limit() ).append( "\n" )
			.append( "Message Data Portion Length: " )
			.append( Unsigned.getUnsignedShort( msgBuffer, 2 ) ).append( "\n" )
			.append( "Message is a response from DOM? " )
		    .append( isResponse ? "YES" : "no" ).append( ".\n" )
			.toString();
		
		// Here msgData is parsed again instead of reusing mr, so a failed parse is reported as
		// text rather than as a null record.
		if (isResponse)
		{	MoniMsg m;
		    try
		    {   m = new MoniMsg(msgData);
		    }
		    catch(UnexpectedMsgStructureException u)
		    {   // All hope is lost, boy!
		        // Returns early with the marker, so no record text follows it.
		        return new StringBuffer( tmpStr ).append("CORRUPT MONITOR RECORD!").toString();
		    }
			tmpStr = new StringBuffer( tmpStr ).append(m).toString();
		}
		return tmpStr;
	}		

}
