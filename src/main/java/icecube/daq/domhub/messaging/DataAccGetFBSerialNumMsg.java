/*
 * Requests a serial-number string, or wraps the reply to that request. The buffer constructor
 * decides from byte 7 whether the buffer is a response. getFBSerialNum then decodes every byte
 * from offset 8 up to the limit as text. toString appends that text for responses.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * A Get FB Serial Number Message for accelerated systems only.
 */
public
class DataAccGetFBSerialNumMsg
	extends DOMMsg
{

	//minimal constructor
	public
	DataAccGetFBSerialNumMsg()
	{
		// Creates the request from the codes 3 and 11's neighbour pair, 3 and 23, through the
		// two-int DOMMsg constructor.
		super( 3, 23 );
	}

	//simple constructor
	public
	DataAccGetFBSerialNumMsg( final ByteBuffer msgBuffer_ )
	{
		super( msgBuffer_ );
		// A nonzero byte 7 marks the buffer as a response, replacing whatever value isResponse had
		// after super; for example, byte 7 equal to 0x00 gives false.
		if(msgBuffer_.get(7) != (byte) 0x00) isResponse = true;
		else isResponse = false;
	}
	
	/**
	 * The payload length is the limit minus 8, so a 20-byte reply yields a 12-character string and
	 * an 8-byte reply yields an empty one.
	 */
	public String getFBSerialNum() throws NotDOMMsgResponseException, UnexpectedMsgStructureException
	{	byte serNumBytes[] = new byte[msgBuffer.limit()-8]; //array to hold the serial number
		if(isResponse == false)
		{	throw new NotDOMMsgResponseException();
		}
		// A relative bulk get is used here, so the position is moved to the payload start first.
		msgBuffer.position(8);
		msgBuffer.get(serNumBytes, 0, serNumBytes.length);
		// Bytes are decoded with the platform default charset.
		String tmpStr = new String(serNumBytes);
		// The position is reset to 0, not to whatever it was before the call.
		msgBuffer.position(0);
		return tmpStr;
	}
	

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
			.append( Unsigned.getUnsignedShort( msgBuffer, 2 ) )
			.toString();
		
		// Failures are printed, not thrown, so the header text is still returned if the serial
		// number cannot be read.
		try
		{	if(isResponse != false)
			{	tmpStr = new StringBuffer(tmpStr).append("\nFB Serial Number: ").append(this.getFBSerialNum()).toString();
			}
		}
		catch (NotDOMMsgResponseException e)
    	{	System.out.println(e);
    	}
    	catch (UnexpectedMsgStructureException e)
    	{	System.out.println("call to getFBSerialNumMsg");
    		System.out.println(e);
    	}
		
		return tmpStr;
	}

}
