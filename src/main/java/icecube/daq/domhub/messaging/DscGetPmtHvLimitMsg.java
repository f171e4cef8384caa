/*
 * Requests the high-voltage limit, or wraps the reply that carries it. For a response,
 * getPmtHvLimit requires a 10-byte buffer and reads the unsigned short at offset 8. toString
 * appends that value when the message is a response.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public
class DscGetPmtHvLimitMsg
	extends DOMMsg
{

	//minimal constructor
	public DscGetPmtHvLimitMsg()
	{
		// Creates the request from the codes 2 and 28.
		super( 2, 28 );
	}
	
	//simple constructor
	public DscGetPmtHvLimitMsg( final ByteBuffer msgBuffer_ )
	{
		// Wraps a received buffer without validating it; the checks happen in getPmtHvLimit.
		super( msgBuffer_ );
	}
	
	
	/**
	 * The value is unsigned, from 0 to 65535, and is returned as an int so values above 32767 stay
	 * positive.
	 */
	public int getPmtHvLimit() throws NotDOMMsgResponseException, UnexpectedMsgStructureException
	{
		if(isResponse == false)
		{	throw new NotDOMMsgResponseException();
		}
		// 10 bytes is the 8-byte header plus the 2-byte value; any other length raises the
		// exception with its explanatory text.
		if(msgBuffer.limit() != 10)
		{	throw new UnexpectedMsgStructureException("Unsuccessful DOM App replyto DscGetPmtHvLimitMsg.  Check that DOM App version is up to date.");
		}
		return Unsigned.getUnsignedShort( msgBuffer, 8 );
	}

	public String toString()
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
			.append( Unsigned.getUnsignedShort( msgBuffer, 2 ) )
			.toString();

		// Errors are printed, not thrown, so the header text is still returned.
		try
		{	if(isResponse != false)
			{	tmpStr = new StringBuffer(tmpStr).append("\nPMT HV Limit: ").append(new Integer(getPmtHvLimit())).toString();
			}
		}
		catch (NotDOMMsgResponseException te)
    	{	System.out.println(te);
    	}
    	catch (UnexpectedMsgStructureException tp)
    	{	System.out.println(tp);
    	}
		return tmpStr;
	}

}
