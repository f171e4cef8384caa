/*
 * Wraps a data-available exchange as either an outgoing request built from fixed codes or a
 * received buffer. For a response, getDataAvailable checks that the buffer is exactly 9 bytes, an
 * 8-byte header plus one flag byte, and reads that flag. toString builds a header dump and, for
 * responses only, adds the flag through getDataAvailable.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Defines a Data Avail Message for accelerated systems only.
 */
public
class DataAccDataAvailMsg
	extends DOMMsg
{

	//very minimal constructor, creating a small Request Data Avail Message
	public
	DataAccDataAvailMsg()
	{
		// Builds the outgoing request by passing the codes 3 and 10 to the two-int DOMMsg
		// constructor.
		super( 3, 10 );
	}

	//simple constructor
	public
	DataAccDataAvailMsg( final ByteBuffer msgBuffer_ )
	{
		// Wraps a received buffer; getDataAvailable and toString then depend on the inherited
		// isResponse flag for it.
		super( msgBuffer_ );
	}

	
	/**
	 * Any nonzero flag byte counts as available, so 0x01 and 0xFF both give true and only 0x00
	 * gives false.
	 */
	public boolean getDataAvailable() throws NotDOMMsgResponseException, UnexpectedMsgStructureException
	{
		if(isResponse == false)
		{	throw new NotDOMMsgResponseException();
		}
		// A reply of any other length, such as a bare 8-byte header, is rejected rather than read,
		// because offset 8 would then not hold the flag.
		if(msgBuffer.limit() != 9)
		{	throw new UnexpectedMsgStructureException("Unsuccessful DOM App replyto DataAccDataAvailMsg.  Check that DOM App version is up to date.");
		}
		if(Unsigned.getUnsignedByte(msgBuffer, 8) == 0) return false;
		else return true;
	}



	public
	String
	toString()
	{
		// The header dump prints bytes 0 and 1, then status, logging and severity from DOMMsg, the
		// buffer limit as the total length, and the unsigned short at offset 2 as the data portion
		// length.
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
		
		// Exceptions are printed to standard output instead of thrown, so toString still returns
		// the header text when the flag cannot be read.
		try
		{	if(isResponse != false)
			{	tmpStr = new StringBuffer(tmpStr).append("\nData Available: ").append(getDataAvailable()).toString();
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
