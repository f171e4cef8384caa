/*
 * Represents a reset request under the fixed codes 3 and 22, or wraps a received buffer for it.
 * toString prints only the header fields, and there is no accessor for any reply payload.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Defines a Reset LBM Message for accelerated systems only.
 */
public
class DataAccResetLbmMsg
	extends DOMMsg
{

	//very minimal constructor, creating a small Reset LBM request Message
	public
	DataAccResetLbmMsg()
	{
		// Creates the request from the codes 3 and 22 through the two-int DOMMsg constructor.
		super( 3, 22 );
	}

	//simple constructor
	public
	DataAccResetLbmMsg( final ByteBuffer msgBuffer_ )
	{
		// Wraps a received buffer without checking its length or content.
		super( msgBuffer_ );
	}


	public
	String
	toString()
	{
		// The dump reads bytes 0 and 1 and the unsigned short at offset 2, so the buffer must hold
		// at least 4 bytes.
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
		
		return tmpStr;
	}

}
