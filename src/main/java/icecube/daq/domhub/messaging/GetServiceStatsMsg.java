package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * An instance of DOMMsg.
 *
 * This message get the statistics of the DOM-MB software.  Provides a DOMMsg simulator and
 * inspector.
 */
public class GetServiceStatsMsg extends DOMMsg {
    /**
     * Create GetServiceStatsMsg to send out to the DOM.
     *
     * @param stringType String or Identification Type to be constructed.
     */
    public GetServiceStatsMsg(int stringType) {
        // The caller picks the message type. Subtype 6 is fixed, and the request has no data
        // portion.
        super(stringType, 6);
    }

    /**
     * Create GetServiceStatsMsg from the byte buffer.
     *
     * @param msgBuffer ByteBuffer containing the GetServiceStatsMsg response
     *                  received from the DOM
     */
    public GetServiceStatsMsg(ByteBuffer msgBuffer) {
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
     * Returns the number of messages received.
     *
     * @return Number of messages received.
     *
     * @exception NotDOMMsgResponseException DOMMsg does not a response.
     * @exception UnexpectedMsgStructureException The DOMMsg structure is not
     *                                           correct.
     */
    public long getMsgsReceived() throws NotDOMMsgResponseException,
     UnexpectedMsgStructureException {
        if (!this.isResponse) {
            throw new NotDOMMsgResponseException();
        }
        // A response must be exactly 20 bytes: the 8-byte header plus three four-byte counters at
        // offsets 8, 12 and 16.
        if (this.msgBuffer.limit() != 20) {
            throw new UnexpectedMsgStructureException();
        }
        // Returned as a long so the full unsigned range up to 4294967295 is kept. An int would
        // show counts above 2147483647 as negative.
        return Unsigned.getUnsignedInt(this.msgBuffer, 8);
    }

    /**
     * Returns the number of messages refused.
     *
     * @return Number of messages refused.
     *
     * @exception NotDOMMsgResponseException DOMMsg does not a response.
     * @exception UnexpectedMsgStructureException The DOMMsg structure is not
     *                                           correct.
     */
    public long getMsgsRefused() throws NotDOMMsgResponseException,
     UnexpectedMsgStructureException {
        if (!this.isResponse) {
            throw new NotDOMMsgResponseException();
        }
        // Same length rule as getMsgsReceived, since all three counters come from one response.
        if (this.msgBuffer.limit() != 20) {
            throw new UnexpectedMsgStructureException();
        }
        return Unsigned.getUnsignedInt(this.msgBuffer, 12);
    }

    /**
     * Returns the number of messages error processed.
     *
     * @return Number of messages error processed.
     *
     * @exception NotDOMMsgResponseException DOMMsg does not a response.
     * @exception UnexpectedMsgStructureException The DOMMsg structure is not
     *                                           correct.
     */
    public long getMsgsErrProcessed() throws NotDOMMsgResponseException,
     UnexpectedMsgStructureException {
        if (!this.isResponse) {
            throw new NotDOMMsgResponseException();
        }
        // Same length rule as getMsgsReceived, since all three counters come from one response.
        if (this.msgBuffer.limit() != 20) {
            throw new UnexpectedMsgStructureException();
        }
        return Unsigned.getUnsignedInt(this.msgBuffer, 16);
    }

    /**
     * Returns the String representation of the GetServiceStatsMsg message.
     *
     * @return The String found in the GetServiceStatsMsg message.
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

        // All three counts are appended in one expression. If any getter throws, none of them
        // appear, the exception goes to standard output, and only the header text is returned.
        try {
            if (this.isResponse) {
                retVal = new StringBuffer().append(retVal).append(
                        "\nMessages Received: ").append(new Long(this.getMsgsReceived())).append(
                        "\nMessaged Refused: ").append(
                        new Long(this.getMsgsRefused())).append(
                        "\nMessages Error Processed: ").append(
                        new Long(this.
                                getMsgsErrProcessed())).toString();
            }
        } catch (NotDOMMsgResponseException e) {
            System.out.println(e);
        } catch (UnexpectedMsgStructureException e) {
            System.out.println(e);
        }

        return retVal;
    }
}
