package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * An Set Engineering Format Message for accelerated systems only.
 */
public
class DataAccSetEngFmtMsg
	extends DOMMsg
{
	//sample width specifiers:
	public static final int BYTESAMP  =  1;   // 1 byte
	public static final int SHORTSAMP  =  2;   // 2 byte
	//number of samples:
	public static final int SAMP0    =    0;         // No data
	public static final int SAMP16   =   16;         //     16 samples
	public static final int SAMP32   =   32;         //     32 samples
	public static final int SAMP64   =   64;         //     64 samples
	public static final int SAMP128  =  128;         //  128 samples

	//constructor to create this message from an event format byte array
	public
	DataAccSetEngFmtMsg( byte[] evtFmtMsg_ )
	{	super( 3, 14, evtFmtMsg_ );
	}
	
	/**
	Creates and returns an EngFormMsg byte array from the more human-friendly arguments
		sampleWidth: BYTESAMP or SHORTSAMP for each of the 4 channels
		numSamples: SAMP0, SAMP16, SAMP32, SAMP64 or SAMP128 for each of the 4 channels
	*/
	public static byte[] SetFormat(int chipIndex_, int sampleWidth[], int numSamples[])
	throws Exception
	{
		// The result is three bytes: the chip index, then channels 0 and 1 packed into one byte,
		// then channels 2 and 3 packed into one byte.
		byte eventFormat[] = new byte[3];
		byte numSampByte[] = new byte[4]; //for correct byte array, rather than nybble array
    	int chipIndex, sampWidth[] = new int[4], chipNumSamples[] = new int[4];
    	byte tempB;

		// Only the low 8 bits of chipIndex_ survive this cast.
		chipIndex = (byte)chipIndex_;
		// Both arrays must hold at least 4 entries. The first bad width or count throws, and no
		// format is returned.
		for (int i = 0; i < 4; ++i)
		{	sampWidth[i] = sampleWidth[i];
			chipNumSamples[i] = numSamples[i];
				
			// Every code below fits in 4 bits (at most 15), which the nybble packing after the
			// loop depends on. Widths and counts other than the listed constants are rejected.
			switch (sampleWidth[i])
			{	case BYTESAMP:
					switch(chipNumSamples[i])
					{	case SAMP0  :
							numSampByte[i] = 0;
							break;
						case SAMP16  :
							numSampByte[i] = 9;
							break;
						case SAMP32  :
							numSampByte[i] = 1;
							break;
						case SAMP64  :
							numSampByte[i] = 5;
							break;
						case SAMP128  :
							numSampByte[i] = 13;
							break;
						default :
							throw new Exception("Bad number of samples specified: "+ chipNumSamples[i]);
					}
					break; //Case BYTESAMP
				case SHORTSAMP:
					switch (chipNumSamples[i])
					{	case SAMP0  :
							numSampByte[i] = 0;
							break;
						case SAMP16  :
							numSampByte[i] = 11;
							break;
						case SAMP32  :
							numSampByte[i] = 3;
							break;
						case SAMP64  :
							numSampByte[i] = 7;
							break;
						case SAMP128  :
							numSampByte[i] = 15;
							break;
						default:
							throw new Exception("Bad number of samples specified: "+ chipNumSamples[i] );
					}
					break; //case SHORTSAMP
				default:
					throw new Exception("Bad sample width specifier: "+ sampleWidth[i]);
			}
		} //for each chip
		//pack two channel nybbles into each byte
		tempB = (byte)(numSampByte[0] | ((numSampByte[1]) << 4));
		// tempB holds channel 0 in the low nybble and channel 1 in the high one. For codes 9 and 3
		// that is 9 | 3 << 4 = 0x39.
		numSampByte[0] = tempB;
		tempB = (byte)(numSampByte[2] | ((numSampByte[3]) << 4));
		numSampByte[2] = tempB;
		
		// Slots 1 and 3 of numSampByte are not read after packing.
		eventFormat[0] = (byte)chipIndex;
		eventFormat[1] = numSampByte[0];
		eventFormat[2] = numSampByte[2];
		
		return eventFormat;
	}
	

	//simple constructor
	public
	DataAccSetEngFmtMsg( final ByteBuffer msgBuffer_ )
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
