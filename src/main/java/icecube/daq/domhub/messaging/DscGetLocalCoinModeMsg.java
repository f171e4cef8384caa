/*
 * Requests the local coincidence mode, or wraps the reply to that request. For a response,
 * getLocalCoinMode requires a 9-byte buffer and returns its single payload byte as an unsigned
 * value. toString appends that value when the message is a response.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public
class DscGetLocalCoinModeMsg
	extends DOMMsg
{

	//minimal constructor
	public DscGetLocalCoinModeMsg()
	{
		// Creates the request from the codes 2 and 46.
		super( 2, 46 );
	}
	
	//simple constructor
	public DscGetLocalCoinModeMsg( final ByteBuffer msgBuffer_ )
	{
		// Wraps a received buffer; its isResponse flag decides whether the mode can be read.
		super( msgBuffer_ );
	}
	
	
	/**
	 * Returns the byte as unsigned, so a raw 0xFF comes back as 255 rather than -1.
	 */
	public short getLocalCoinMode() throws NotDOMMsgResponseException, UnexpectedMsgStructureException
	{
		if(isResponse == false)
		{	throw new NotDOMMsgResponseException();
		}
		// A reply without the mode byte, or with extra bytes, is rejected rather than read.
		if(msgBuffer.limit() != 9) //8 header bytes plus 1 mode byte
		{	throw new UnexpectedMsgStructureException();
		}
		return Unsigned.getUnsignedByte(msgBuffer, 8);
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
			{	tmpStr = new StringBuffer(tmpStr).append("\nLocal Coincidence Mode: ").append(getLocalCoinMode()).toString();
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
