package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * An instance of DOMMsg.
 *
 * This message determines which ATWD is active.  Provides a DOMMsg simulator and
 * inspector.
 */
public class DscWhichAtwdMsg extends DOMMsg {
    /**
     * Create DscWhichAtwdMsg to send out to the DOM.
     *
     */
    public DscWhichAtwdMsg() {
        // Type 2, subtype 34. The request has no data portion; the answer comes back in the
        // response.
        super(2, 34);
    }

    /**
     * Create DscWhichAtwdMsg from the byte buffer.
     *
     * @param msgBuffer ByteBuffer containing the DscWhichAtwdMsg response
     *                  received from the DOM
     */
    public DscWhichAtwdMsg(ByteBuffer msgBuffer) {
        super(msgBuffer);
    }

    /**
     * Returns the active ATWD.
     *
     * @return Active ATWD.
     *
     * @exception NotDOMMsgResponseException DOMMsg does not a response.
     * @exception UnexpectedMsgStructureException The DOMMsg structure is not
     *                                           correct.
     */
    public short getAtwdSelected() throws NotDOMMsgResponseException,
     UnexpectedMsgStructureException {
        // Only a DOM response holds the selection, so a request built here cannot be queried.
        if (!this.isResponse) {
            throw new NotDOMMsgResponseException();
        }
        // A response must be exactly the 8-byte header plus one data byte. Any other length is
        // refused rather than read.
        if (this.msgBuffer.limit() != 9) {
            throw new UnexpectedMsgStructureException();
        }
        // The single data byte, read unsigned so the result is in the range 0 to 255.
        return Unsigned.getUnsignedByte(this.msgBuffer, 8);
    }

    /**
     * Returns the String representation of the DscWhichAtwdMsg message.
     *
     * @return The String found in the DscWhichAtwdMsg message.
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

        // If the getter throws, the exception is printed to standard output and the header text is
        // returned without the ATWD line.
        try {
            if (this.isResponse) {
                retVal = new StringBuffer().append(retVal).append(
                        "\nATWD Selected: ").append(this.getAtwdSelected()).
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
