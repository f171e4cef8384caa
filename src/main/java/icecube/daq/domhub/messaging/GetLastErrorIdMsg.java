package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * An instance of DOMMsg.
 *
 * This message gets the last error id from the DOM.  Provides a DOMMsg
 * simulator and inspector.
 */
public class GetLastErrorIdMsg extends DOMMsg {
    /**
     * Create GetLastErrorIdMsg to send out to the DOM.
     *
     * @param stringType String or Identification Type to be constructed.
     */
    public GetLastErrorIdMsg(int stringType) {
        // The caller picks the message type. Subtype 2 is fixed, and no data portion is sent.
        super(stringType, 2);
    }

    /**
     * Create GetLastErrorIdMsg from the byte buffer.
     *
     * @param msgBuffer ByteBuffer containing the GetLastErrorIdMsg response
     *                  received from the DOM
     */
    public GetLastErrorIdMsg(ByteBuffer msgBuffer) {
        super(msgBuffer);

        // Byte 7 of the header decides the direction here: non-zero marks a response. This must
        // run after super, because it overrides whatever the superclass constructor set.
        if (msgBuffer.get(7) != 0) {
            this.isResponse = true;
        } else {
            this.isResponse = false;
        }
    }

    /**
     * Returns the last error severity.
     *
     * @return Last error severity.
     *
     * @exception NotDOMMsgResponseException DOMMsg does not a response.
     * @exception UnexpectedMsgStructureException The DOMMsg structure is not
     *                                           correct.
     */
    public int getErrorSeverity() throws NotDOMMsgResponseException,
     UnexpectedMsgStructureException {
        if (!this.isResponse) {
            throw new NotDOMMsgResponseException();
        }
        // A response must be exactly 10 bytes: the 8-byte header, one severity byte at offset 8,
        // and one value byte at offset 9.
        if (this.msgBuffer.limit() != 10) {
            throw new UnexpectedMsgStructureException();
        }
        return Unsigned.getUnsignedByte(this.msgBuffer, 8);
    }

    /**
     * Returns the last error value.
     *
     * @return Last error value.
     *
     * @exception NotDOMMsgResponseException DOMMsg does not a response.
     * @exception UnexpectedMsgStructureException The DOMMsg structure is not
     *                                           correct.
     */
    public int getErrorValue() throws NotDOMMsgResponseException,
     UnexpectedMsgStructureException {
        if (!this.isResponse) {
            throw new NotDOMMsgResponseException();
        }
        // Same length rule as getErrorSeverity, since both bytes come from one response.
        if (this.msgBuffer.limit() != 10) {
            throw new UnexpectedMsgStructureException();
        }
        return Unsigned.getUnsignedByte(this.msgBuffer, 9);
    }

    /**
     * Returns the String representation of the GetLastErrorIdMsg message.
     *
     * @return The String found in the GetLastErrorIdMsg message.
     */
    public String toString() {
        String retVal = new StringBuffer("Message Type: ").append(
                Unsigned.getUnsignedByte(this.msgBuffer, 0)).append(
                "\n").append("Message Subtype: ").append(
                Unsigned.getUnsignedByte(this.msgBuffer, 1)).append(
                "\n").append("Message Status: ").append(this.getMsgStatus()).append(
                "\n").append("Message Logging: ").append(this.getMsgLogging()).
                append("\n").append("Message Error Severity: ").append(
                this.getMsgErrorSeverity()).append("\n").append(
                "Message Length:  ").append(this.msgBuffer.limit()).append(
                "\n").append("Message Data Portion Length: ").append(
                Unsigned.getUnsignedShort(this.msgBuffer, 2)).
                toString();

        // Both lines are built in one expression. If either getter throws, neither line is
        // appended, the exception is printed to standard output, and only the header text is
        // returned.
        try {
            if (this.isResponse) {
                retVal = new StringBuffer().append(retVal).append(
                        "\n Error Severity: ").append(this.getErrorSeverity()).
                        append("\n Error Value: ").append(this.getErrorValue()).
                        toString();
            }
        } catch (NotDOMMsgResponseException e) {
            System.out.println(e);
        } catch (UnexpectedMsgStructureException e) {
            System.out.println(e);
        }

        return retVal;
    }
}
