/*
 * Wraps the DOM request that asks for the pulser rate, and decodes the rate from the reply. The
 * no-argument constructor builds a request and the ByteBuffer constructor wraps a received
 * message. getPulserRate and toString then read fields at fixed offsets in msgBuffer.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Message to query the pulser rate set
 */
public class DscGetPulserRateMsg extends DOMMsg {
  public DscGetPulserRateMsg() {
    super(2, 38);
  }

  public DscGetPulserRateMsg(ByteBuffer buf) {
    super(buf);
  }

  /**
   * Works only on a reply whose buffer limit is exactly 10: an 8-byte header plus a 2-byte rate
   * read unsigned from offsets 8-9, so the result lies in 0 to 65535.
   */
  public int getPulserRate() throws NotDOMMsgResponseException,
      UnexpectedMsgStructureException {
    if (!isResponse) throw new NotDOMMsgResponseException();
    if (msgBuffer.limit() != 10) throw new UnexpectedMsgStructureException();
    return Unsigned.getUnsignedShort(msgBuffer, 8);
  } // end getPulserRate

  public String toString() {
    // Header dump repeated word for word in the sibling messages: bytes 0 and 1 as type and
    // subtype, status, logging and severity from DOMMsg, the buffer limit, and the unsigned
    // data-portion length at offsets 2-3.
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
    // The isResponse guard means only the length check can throw here; its exception is printed
    // and the header-only text is returned.
    try {
      if (isResponse) {
        s = new StringBuffer().append(s).append("\nPulser Rate: ").append(
            new Integer(getPulserRate())).toString();
      }
    } catch (NotDOMMsgResponseException e) {
      System.out.println(e);
    } catch (UnexpectedMsgStructureException e) {
      System.out.println(e);
    }
    return s;
  } // end toString
} // end class
