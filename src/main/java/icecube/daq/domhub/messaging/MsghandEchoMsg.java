package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Sends arbitrary bytes to be echoed back. The response payload is read back by getEchoData.
 */
public class MsghandEchoMsg extends DOMMsg
{
    /** Construct an outgoing message.

        @param data data to be echoed.
    */
    public MsghandEchoMsg(byte[] data)
    {
        super(MSGHAND_TYPE, MSGHAND_ECHO, data);
    }



    /** Construct an incoming message from the specified byte buffer.

        @param buf byte array containing a message.
    */
    public MsghandEchoMsg(ByteBuffer buf)
    {
        // Byte 7 is not read here, so isResponse stays as DOMMsg leaves it.
        super(buf);
    }


    /**
     * Returns a new array holding every byte after the header. For a 12 byte message that is 4
     * bytes.
     */
    public byte[] getEchoData() throws NotDOMMsgResponseException,
        UnexpectedMsgStructureException
    {
        // echoed data follows the 8 byte header
        byte dataBuf[] = new byte[msgBuffer.limit() - 8];

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        // At least one echoed byte is required. A header-only message throws.
        if (msgBuffer.limit() <= 8)
            throw new UnexpectedMsgStructureException();

        msgBuffer.position(8);
        msgBuffer.get(dataBuf, 0, dataBuf.length);

        // The bulk get moved the position, so it is reset to the start.
        msgBuffer.position(0);

        return dataBuf;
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
     * Type 1 with subtype 18 identifies the echo request.
     */
    static final int MSGHAND_TYPE    = 1;
    static final int MSGHAND_ECHO    = 18;
}
