/*
 * Wraps the DOM request that queries the PMT high voltage, and decodes the reply. Both getters
 * accept only a 14-byte reply and read unsigned 16-bit values: the ADC reading at offsets 10-11
 * and the DAC value at offsets 12-13.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * message to query pmt hv
 */
public class DscQueryPmtHvMsg extends DOMMsg {
  public DscQueryPmtHvMsg() {
    super(2, 22);
  }

  public DscQueryPmtHvMsg(ByteBuffer buf) {
    super(buf);
  }

  /**
   * Each getter repeats both guards, so either one can be called alone on any message.
   */
  public int getPmtHvADC() throws NotDOMMsgResponseException,
      UnexpectedMsgStructureException {
    if (!isResponse) throw new NotDOMMsgResponseException();
    if (msgBuffer.limit() != 14) throw new UnexpectedMsgStructureException();
    return Unsigned.getUnsignedShort(msgBuffer, 10);
  } // end getPmtHvADC

  public int getPmtHvDAC() throws NotDOMMsgResponseException,
      UnexpectedMsgStructureException {
    if (!isResponse) throw new NotDOMMsgResponseException();
    if (msgBuffer.limit() != 14) throw new UnexpectedMsgStructureException();
    return Unsigned.getUnsignedShort(msgBuffer, 12);
  } // end getPmtHvDAC

  public String toString() {
    String s = new StringBuffer("Message Type: ").append(
        Unsigned.getUnsignedByte(msgBuffer, 0)).append("\n").append(
        "Message Subtype: ").append(Unsigned.getUnsignedByte(msgBuffer, 1))
        .append("\n").append("Message Status: ").append(getMsgStatus()).append(
            "\n").append("Message Logging: ").append(getMsgLogging()).append(
            "\n").append("Message Error Severity: ").append(
            getMsgErrorSeverity()).append("\n").append("Message Length:  ")
        .append(msgBuffer.limit()).append("\n").append(
            "Message Data Portion Length: ").append(
            Unsigned.getUnsignedShort(msgBuffer, 2)).toString();
    try {
      if (isResponse) {
        // Byte 8 is read directly, with no length check, and printed as a raw number. If a getter
        // later in the chain throws, s is never reassigned, so none of the three lines appear.
        s = new StringBuffer().append(s).append("\nPMT True/False ").append(
            Unsigned.getUnsignedByte(msgBuffer, 8)).append("\nPMT HV ADC: ")
            .append(new Integer(getPmtHvADC())).append("\nPMT HV DAC: ").append(
                new Integer(getPmtHvDAC())).toString();
      }
    } catch (NotDOMMsgResponseException e) {
      System.out.println(e);
    } catch (UnexpectedMsgStructureException e) {
      System.out.println(e);
    }
    return s;
  } // end toString
} // end class
