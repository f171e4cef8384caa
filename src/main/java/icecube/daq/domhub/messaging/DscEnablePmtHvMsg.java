/*
 * Represents the request under codes 2 and 16, or wraps a received buffer for it. toString reports
 * only the common header fields.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * A DSC Enable Message.
 */
public
class DscEnablePmtHvMsg
	extends DOMMsg
{

	//minimal constructor
	public DscEnablePmtHvMsg()
	{
		// Creates the request from the codes 2 and 16 through the two-int DOMMsg constructor.
		super( 2, 16 );
	}
	
	//simple constructor
	public DscEnablePmtHvMsg( final ByteBuffer msgBuffer_ )
	{
		// Wraps a received buffer; nothing here reads a payload from it.
		super( msgBuffer_ );
	}

	public String toString()
	{
		// Prints the limit as the total length and the unsigned short at offset 2 as the data
		// portion length.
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
