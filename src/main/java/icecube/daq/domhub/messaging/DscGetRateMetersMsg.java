/*
 * Wraps the DOM request that reads the SPE and MPE rate meters, and decodes both counts from the
 * reply. Both getters demand a reply of exactly 16 bytes. That is the 8-byte header followed by
 * two 4-byte unsigned counts, SPE at offset 8 and MPE at offset 12.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Message to read spe and mpe rate meters
 */
public class DscGetRateMetersMsg extends DOMMsg {
  public DscGetRateMetersMsg() {
    super(2, 42);
  }

  public DscGetRateMetersMsg(ByteBuffer buf) {
    super(buf);
  }

  /**
   * Returns long so that the full unsigned 32-bit range, up to 4294967295, fits without turning
   * negative. Only this getter gives the explanatory message, and toString calls it first, so a
   * short reply shown there prints that message.
   */
  public long getSpeRate() throws NotDOMMsgResponseException,
      UnexpectedMsgStructureException {
    if (!isResponse) throw new NotDOMMsgResponseException();
    if (msgBuffer.limit() != 16) throw new UnexpectedMsgStructureException(
        "Unsuccessful DOM App reply" + "to DscGetRateMetersMsg.  " +
        "Check that DOM App version is up to date.");
    return Unsigned.getUnsignedInt(msgBuffer, 8);
  } // end getSpeRate

  public long getMpeRate() throws NotDOMMsgResponseException,
      UnexpectedMsgStructureException {
    if (!isResponse) throw new NotDOMMsgResponseException();
    if (msgBuffer.limit() != 16) throw new UnexpectedMsgStructureException();
    return Unsigned.getUnsignedInt(msgBuffer, 12);
  } // end getMpeRate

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
        // getSpeRate runs first, and if either getter throws, the chain stops before s is
        // reassigned, so neither rate line appears.
        s = new StringBuffer().append(s).append("\nSPE Rate: ").append(
            new Long(getSpeRate())).append("\nMPE Rate: ").append(
            new Long(getMpeRate())).toString();
      }
    } catch (NotDOMMsgResponseException e) {
      System.out.println(e);
    } catch (UnexpectedMsgStructureException e) {
      System.out.println(e);
    }
    return s;
  } // end toString
} // end class
