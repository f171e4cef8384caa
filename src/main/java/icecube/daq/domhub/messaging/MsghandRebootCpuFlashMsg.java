/*
 * A message with type 1 and subtype 23 that is either built from those codes or wraps a ByteBuffer
 * that already exists. Its header fields can be printed as a multi-line summary.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class MsghandRebootCpuFlashMsg extends DOMMsg
{
    public MsghandRebootCpuFlashMsg()
    {
        // Passes type 1 and subtype 23 to the base class; the ByteBuffer constructor supplies no
        // codes.
        super((byte)1, (byte)23);
    }
    
	public MsghandRebootCpuFlashMsg( ByteBuffer mb )
	{
		super( mb );
	}
	
	public String toString()
	{
		// Type is read from byte 0, subtype from byte 1 and data length from the short at byte 2,
		// while "Message Length" is the buffer limit, which counts the whole buffer.
		return new StringBuffer()
        .append("Message Type: ").append( Unsigned.getUnsignedByte( msgBuffer, 0 ) ).append( "\n" )
        .append("Message Subtype: ").append( Unsigned.getUnsignedByte( msgBuffer, 1 ) ).append( "\n" )
        .append("Message Status: ").append( getMsgStatus() ).append( "\n" )
        .append("Message Logging: ").append( getMsgLogging() ).append( "\n" )
        .append("Message Error Severity: ").append( getMsgErrorSeverity() ).append( "\n" )
		.append("Message Length:  ").append( msgBuffer.limit() ).append("\n")
        .append( "Message Data Portion Length: ").append( Unsigned.getUnsignedShort( msgBuffer, 2 ) ).toString();
	}

}
