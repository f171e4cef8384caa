package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * An instance of DOMMsg.
 *
 * This message writes the DAC value (in on-board counts) of the specified DAC.
 * Provides a DOMMsg simulator and inspector.
 */
public class DscWriteOneDacMsg extends DOMMsg {
    /**
     * Create DscWriteOneDacMsg to send out to the DOM.
     *
     * @param dacId byte - DAC to be written
     * @param dacValue int - DAC value to be written
     */
    public DscWriteOneDacMsg(byte dacId, int dacValue) {
        // Type 2, subtype 13. The data is four bytes: the DAC id, one zero pad byte, then the
        // 16-bit value.
        super(2, 13, createDataArray(dacId, dacValue));
    }

    /**
     * Create DscWriteOneDacMsg from the byte buffer.
     *
     * @param msgBuffer ByteBuffer containing the DscWriteOneDacMsg response
     *                  received from the DOM
     */
    public DscWriteOneDacMsg(ByteBuffer msgBuffer) {
        super(msgBuffer);
    }


    /**
     * Creates the data portion of the message.
     *
     * @param dacId which dac is to be written
     * @param dacValue the value that the dac is to be set to
     *
     * @return Byte array with data
     */
    private static byte[] createDataArray(byte dacId, int dacValue) {
        //Put together data array.
        ByteBuffer msgBuffer = ByteBuffer.allocate(4);
        msgBuffer.put(dacId);
        // The pad keeps the value at data bytes 2 and 3, so it lands at message offset 10, where
        // toString reads it back.
        msgBuffer.put((byte) 0);
        // Written as an unsigned short, so the usable range is 0 to 65535.
        Unsigned.putUnsignedShort(msgBuffer, 2, dacValue);
        return msgBuffer.array();
    }

    /**
     * Returns the String representation of the DscWriteOneDacMsg message.
     *
     * @return The String found in the DscWriteOneDacMsg message.
     */
    public String toString() {
        String retVal =  new StringBuffer("Message Type: ").append(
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
        // Only a request carries the id and value. The id is the first data byte at offset 8, and
        // the pad byte at offset 9 is skipped.
        if (!this.isResponse) {
            retVal = new StringBuffer().append(retVal).append(
                    "\nDAC ID: ").append(
                    Unsigned.getUnsignedByte(this.msgBuffer, 8)).append(
                    "\nDAC Value").append(Unsigned.getUnsignedShort(msgBuffer, 10)).
                    toString();
        }
        return retVal;
    }
}
