/*
 * Wraps the DOM request that reads all the ADCs, and decodes the reply into eight readings. Every
 * getter repeats the same guards: the message must be a reply, and its buffer must be exactly 24
 * bytes long. That is the 8-byte header plus eight unsigned 16-bit values lying back to back.
 * Reading n, counting from 0, sits at offset 8 + 2n, from 8 for the voltage sum to 22 for the
 * last. toString calls all eight in turn for a reply.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Message to read all the adcs
 */
public class DscReadAllAdcsMsg extends DOMMsg {
  public DscReadAllAdcsMsg() {
    super(2, 10);
  }

  public DscReadAllAdcsMsg(ByteBuffer buf) {
    super(buf);
  }

  /**
   * First value, bytes 8-9; read as unsigned shorts, every reading lies in 0 to 65535.
   */
  public int getAdcVoltageSum() throws NotDOMMsgResponseException,
      UnexpectedMsgStructureException {
    if (!isResponse) throw new NotDOMMsgResponseException();
    if (msgBuffer.limit() != 24) throw new UnexpectedMsgStructureException();
    return Unsigned.getUnsignedShort(msgBuffer, 8);
  } // end getAdcVoltageSum

  /**
   * Second value, bytes 10-11.
   */
  public int get5VoltPowerSupply() throws NotDOMMsgResponseException,
      UnexpectedMsgStructureException {
    if (!isResponse) throw new NotDOMMsgResponseException();
    if (msgBuffer.limit() != 24) throw new UnexpectedMsgStructureException();
    return Unsigned.getUnsignedShort(msgBuffer, 10);
  } // end get5VoltPowerSupply

  /**
   * Third value, bytes 12-13.
   */
  public int getAdcPressure() throws NotDOMMsgResponseException,
      UnexpectedMsgStructureException {
    if (!isResponse) throw new NotDOMMsgResponseException();
    if (msgBuffer.limit() != 24) throw new UnexpectedMsgStructureException();
    return Unsigned.getUnsignedShort(msgBuffer, 12);
  } // end getAdcPressure

  /**
   * Bytes 14-15. The following getters read the 3.3, 2.5, 1.8 and minus-5 values in order, two
   * bytes apart.
   */
  public int getAdc5VoltCurrent() throws NotDOMMsgResponseException,
      UnexpectedMsgStructureException {
    if (!isResponse) throw new NotDOMMsgResponseException();
    if (msgBuffer.limit() != 24) throw new UnexpectedMsgStructureException();
    return Unsigned.getUnsignedShort(msgBuffer, 14);
  } // end getAdc5VoltCurrent

  /**
   * Bytes 16-17.
   */
  public int getAdc3_3VoltCurrent() throws NotDOMMsgResponseException,
      UnexpectedMsgStructureException {
    if (!isResponse) throw new NotDOMMsgResponseException();
    if (msgBuffer.limit() != 24) throw new UnexpectedMsgStructureException();
    return Unsigned.getUnsignedShort(msgBuffer, 16);
  } // end getAdc3_3VoltCurrent

  /**
   * Bytes 18-19.
   */
  public int getAdc2_5VoltCurrent() throws NotDOMMsgResponseException,
      UnexpectedMsgStructureException {
    if (!isResponse) throw new NotDOMMsgResponseException();
    if (msgBuffer.limit() != 24) throw new UnexpectedMsgStructureException();
    return Unsigned.getUnsignedShort(msgBuffer, 18);
  } // end getAdc2_5VoltCurrent

  /**
   * Bytes 20-21.
   */
  public int getAdc1_8VoltCurrent() throws NotDOMMsgResponseException,
      UnexpectedMsgStructureException {
    if (!isResponse) throw new NotDOMMsgResponseException();
    if (msgBuffer.limit() != 24) throw new UnexpectedMsgStructureException();
    return Unsigned.getUnsignedShort(msgBuffer, 20);
  } // end getAdc1_8VoltCurrent

  /**
   * Bytes 22-23, the last two bytes of a 24-byte reply, so this is the highest offset the length
   * check allows.
   */
  public int getAdcMinus5VoltCurrent() throws NotDOMMsgResponseException,
      UnexpectedMsgStructureException {
    if (!isResponse) throw new NotDOMMsgResponseException();
    if (msgBuffer.limit() != 24) throw new UnexpectedMsgStructureException();
    return Unsigned.getUnsignedShort(msgBuffer, 22);
  } // end getAdcMinus5VoltCurrent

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
        // All eight readings are built in one chained expression. If any getter throws, s keeps
        // only the header text and none of the ADC lines are shown, not even those read before the
        // failure.
        s = new StringBuffer().append(s).append("\nADC Voltage Sum: ").append(
            new Integer(getAdcVoltageSum())).append("\nADC 5 v Power Supply: ")
            .append(new Integer(get5VoltPowerSupply())).append(
                "\nADC Pressure: ").append(new Integer(getAdcPressure()))
            .append("\nADC 5 v Current: ").append(
                new Integer(getAdc5VoltCurrent())).append(
                "\nADC 3.3 v Current: ").append(
                new Integer(getAdc3_3VoltCurrent()))
            .append("\nADC 2.5 v Current: ").append(
                new Integer(getAdc2_5VoltCurrent())).append(
                "\nADC 1.8 v Current : ").append(
                new Integer(getAdc1_8VoltCurrent()))
            .append("\nADC -5v Power Supply: ").append(
                new Integer(getAdcMinus5VoltCurrent())).toString();
      }
    } catch (NotDOMMsgResponseException e) {
      // Printed to standard output rather than rethrown, so toString always returns a string.
      System.out.println(e);
    } catch (UnexpectedMsgStructureException e) {
      System.out.println(e);
    }
    return s;
  } // end toString
} // end class
