package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * An instance of DOMMsg.
 *
 * This message gets the state of the Dom's DOM-MB software.  Provides a DOMMsg
 * simulator and inspector.
 */
public class GetServiceStateMsg extends DOMMsg {
    /**
     * Create GetServiceStateMsg to send out to the DOM.
     *
     * @param stringType String or Identification Type to be constructed.
     */
    public GetServiceStateMsg(int stringType) {
        // The caller picks the message type. Subtype 1 is fixed.
        super(stringType, 1);
        // The request carries no data, so the buffer is cut to the 8-byte header whatever size was
        // allocated.
        this.msgBuffer.limit(8);
    }

    /**
     * Create GetServiceStateMsg from the byte buffer.
     *
     * @param msgBuffer ByteBuffer containing the GetServiceStateMsg response
     *                  received from the DOM
     */
    public GetServiceStateMsg(ByteBuffer msgBuffer) {
        super(msgBuffer);

        // Byte 7 of the header decides the direction: non-zero marks a response. This must follow
        // super, because it overrides what the superclass set.
        if (msgBuffer.get(7) != 0) {
            this.isResponse = true;
        } else {
            this.isResponse = false;
        }
    }

    /**
     * Returns the service state.
     *
     * @return Service state.
     *
     * @exception NotDOMMsgResponseException DOMMsg does not a response.
     * @exception UnexpectedMsgStructureException The DOMMsg structure is not
     *                                           correct.
     */
    public int getServiceState() throws NotDOMMsgResponseException,
     UnexpectedMsgStructureException {
        if (!this.isResponse) {
            throw new NotDOMMsgResponseException();
        }
        // A response must be exactly the header plus one state byte at offset 8.
        if (this.msgBuffer.limit() != 9) {
            throw new UnexpectedMsgStructureException();
        }
        // Read unsigned, so the state is in the range 0 to 255.
        return Unsigned.getUnsignedByte(this.msgBuffer, 8);
    }

    /**
     * Returns the String representation of the GetServiceStateMsg message.
     *
     * @return The String found in the GetServiceStateMsg message.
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
        // returned without the state line.
        try {
            if (this.isResponse) {
                retVal = new StringBuffer().append(retVal).append(
                        "\nService State: ").append(new Integer(this.
                        getServiceState())).toString();
            }
        } catch (NotDOMMsgResponseException e) {
            System.out.println(e);
        } catch (UnexpectedMsgStructureException e) {
            System.out.println(e);
        }

        return retVal;
    }
}
