package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Get and Set Monitor Message Intervals for Accelerated programs
 */
public
class DataAccSetMoniIntervalsMsg
	extends DOMMsg
{
	private MoniMsg mr;

	//constructor to create this message from Set Intervals splodge of bits
	public
	DataAccSetMoniIntervalsMsg( byte[] intervalMsg_ )
	{
		super( 3, 13, intervalMsg_ );
	}
	
	
	/**
	 * Creates and returns a SetIntervals message from the more human-friendly arguments 
	 */
	public static DataAccSetMoniIntervalsMsg getDataAccSetMoniIntervalsMsg(long hard100Rate, long soft10Rate)
	{
		// Packs the two rates into the 8-byte data portion and wraps it as a request.
		byte[] data = createMoniArgsArray(hard100Rate, soft10Rate);
		
		return new DataAccSetMoniIntervalsMsg(data);
	}


	/**
	 * returns the array of bits useful in the get monitor/set monitor messages 
	 */
	public static byte[] createMoniArgsArray(long hard100Rate, long soft10Rate) {
		// Holds two unsigned 32-bit values, 8 bytes in all. The hard rate is written before the
		// soft one, so swapping these calls swaps their slots in the message.
		ByteBuffer data = ByteBuffer.allocate(8);
		Unsigned.putUnsignedInt(data, hard100Rate);
		Unsigned.putUnsignedInt(data, soft10Rate);
		// array() returns the whole backing array, so all 8 bytes come back regardless of the
		// buffer's position.
		return data.array();
	}

	//simple constructor
	public
	DataAccSetMoniIntervalsMsg( final ByteBuffer msgBuffer_ )
	{
		super( msgBuffer_ );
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
		
		
		return tmpStr;
	}		

}
