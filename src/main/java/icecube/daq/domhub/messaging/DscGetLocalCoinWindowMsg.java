/*
 * Requests the four local coincidence window values, or wraps the reply that carries them. Every
 * getter makes the same two checks, a response flag and a 24-byte length. Each then reads one
 * unsigned 32-bit value at offsets 8, 12, 16 and 20. toString calls the four getters in turn for
 * responses.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public
class DscGetLocalCoinWindowMsg
	extends DOMMsg
{

	//minimal constructor
	public DscGetLocalCoinWindowMsg()
	{
		// Creates the request from the codes 2 and 48.
		super( 2, 48 );
	}
	
	//simple constructor
	public DscGetLocalCoinWindowMsg( final ByteBuffer msgBuffer_ )
	{
		super( msgBuffer_ );
	}
	
	
	/**
	 * Returns the value as a long, so 0xFFFFFFFF reads as 4294967295 instead of -1.
	 */
	public long getCoinWindowUpPre() throws NotDOMMsgResponseException, UnexpectedMsgStructureException
	{
		if(isResponse == false)
		{	throw new NotDOMMsgResponseException();
		}
		if(msgBuffer.limit() != 24) //24 = 8 for base message plus 16 for (4) integers.  Same below.
		{	throw new UnexpectedMsgStructureException();
		}
		return Unsigned.getUnsignedInt(msgBuffer, 8);
	}



	/**
	 * Reads the second 4-byte field, at offset 12.
	 */
	public long getCoinWindowUpPost() throws NotDOMMsgResponseException, UnexpectedMsgStructureException
	{
		if(isResponse == false)
		{	throw new NotDOMMsgResponseException();
		}
		if(msgBuffer.limit() != 24)
		{	throw new UnexpectedMsgStructureException();
		}
		return Unsigned.getUnsignedInt(msgBuffer, 12);
	}

	/**
	 * Reads the third 4-byte field, at offset 16.
	 */
	public long getCoinWindowDownPre() throws NotDOMMsgResponseException, UnexpectedMsgStructureException
	{
		if(isResponse == false)
		{	throw new NotDOMMsgResponseException();
		}
		if(msgBuffer.limit() != 24)
		{	throw new UnexpectedMsgStructureException();
		}
		return Unsigned.getUnsignedInt(msgBuffer, 16);
	}



	/**
	 * Reads the last 4-byte field, at offset 20, which ends exactly at the 24-byte limit.
	 */
	public long getCoinWindowDownPost() throws NotDOMMsgResponseException, UnexpectedMsgStructureException
	{
		if(isResponse == false)
		{	throw new NotDOMMsgResponseException();
		}
		if(msgBuffer.limit() != 24)
		{	throw new UnexpectedMsgStructureException();
		}
		return Unsigned.getUnsignedInt(msgBuffer, 20);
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

		// All four getters make the same checks, so either all four lines are appended or the
		// first call throws and none are.
		try
		{	if(isResponse != false)
			{	tmpStr = new StringBuffer(tmpStr).append("\nUp Coincidence Pre ATWD Launch Window: ").append(getCoinWindowUpPre()).toString();
				tmpStr = new StringBuffer(tmpStr).append("\nUp Coincidence Post ATWD Launch Window: ").append(getCoinWindowUpPost()).toString();
				tmpStr = new StringBuffer(tmpStr).append("\nDown Coincidence Pre ATWD Launch Window: ").append(getCoinWindowDownPre()).toString();
				tmpStr = new StringBuffer(tmpStr).append("\nDown Coincidence Post ATWD Launch Window: ").append(getCoinWindowDownPost()).toString();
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
