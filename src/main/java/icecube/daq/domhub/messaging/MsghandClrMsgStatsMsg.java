package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * A request to clear message statistics. It has no payload getters, so toString describes only the
 * header.
 */
public class MsghandClrMsgStatsMsg extends DOMMsg
{
    /** Construct an outgoing message.
     */
    public MsghandClrMsgStatsMsg()
    {
        super(MSGHAND_TYPE, MSGHAND_CLRSTATS);
    }



    /** Construct an incoming message from the specified byte buffer.

        @param buf byte array containing a message.
    */
    public MsghandClrMsgStatsMsg(ByteBuffer buf)
    {
        // Byte 7 is not read here, so isResponse stays as DOMMsg leaves it.
        super(buf);
    }


    /** Get info about message as a String.

        @return String describing message.
    */
    public String toString()
    {
        String msgString =  new StringBuffer("Message Type: ").
            append(Unsigned.getUnsignedByte(msgBuffer, 0)).
            append("\n").
            append("Message Subtype: ").
            append(Unsigned.getUnsignedByte(msgBuffer, 1)).
            append("\n").
            append("Message Status: ").
            append(getMsgStatus()).
            append("\n").
            append("Message Logging: ").
            append(getMsgLogging()).
            append("\n").
            append("Message Error Severity: ").
            append(getMsgErrorSeverity()).
            append("\n").
            append("Message Length: ").
            append(" ").
            append(msgBuffer.limit()).
            append("\n").
            append("Message Data Portion Length: ").
            append(Unsigned.getUnsignedShort(msgBuffer,
                        2)).toString();
        return msgString;
    }

    /**
     * Type 1 with subtype 16 identifies this request on the wire.
     */
    static final int MSGHAND_TYPE      = 1;
    static final int MSGHAND_CLRSTATS  = 16;
 }
