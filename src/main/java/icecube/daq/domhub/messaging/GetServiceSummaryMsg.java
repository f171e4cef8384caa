/*
 * Wraps a service-summary request or reply in the DOMMsg byte buffer and decodes the reply's
 * payload. An outgoing message is built from a type alone. An incoming one is built from a
 * received buffer, and its byte 7 decides whether it counts as a reply. Each getter first requires
 * a reply, then checks the buffer limit and reads at a fixed offset past the 8 byte header: five
 * single bytes at offsets 8 to 12, three 4-byte counters at 13 to 24, and an error string from 25
 * to the limit. toString prints the header fields and, for a reply, every decoded field.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class GetServiceSummaryMsg extends DOMMsg
{
/** Construct an outgoing message.

    @param msgType Message Type
*/
public GetServiceSummaryMsg(int msgType)
{
    // The second argument here is the fixed value 8, where the Msghand requests pass a subtype
    // constant in that position; no payload is supplied.
    super(msgType, 8);
}

/** Construct an incoming message from the specified byte buffer.

    @param buf byte array containing a message.
*/
public GetServiceSummaryMsg(ByteBuffer buf)
{
    super(buf);

    // Any nonzero value in byte 7 sets isResponse, not just 1. The absolute get leaves the buffer
    // position unchanged.
    isResponse = (buf.get(7) == 0x00) ? false : true;
}

public int getServiceState() throws NotDOMMsgResponseException,
   UnexpectedMsgStructureException
{
   // An incoming buffer whose byte 7 was zero fails here, before its length is checked.
   if (!isResponse)
      throw new NotDOMMsgResponseException();

   // A limit of 9 passes this test, which is enough for the single byte at offset 8.
   if (msgBuffer.limit() <= 8)
      throw new UnexpectedMsgStructureException();

   // payload starts after the 8 byte header
   return Unsigned.getUnsignedByte(msgBuffer, 8);
}

public int getErrorSeverity() throws NotDOMMsgResponseException,
   UnexpectedMsgStructureException
{
   if (!isResponse)
      throw new NotDOMMsgResponseException();

   if (msgBuffer.limit() <= 8)
      throw new UnexpectedMsgStructureException();

   // Error severity is the second payload byte, at offset 9.
   return Unsigned.getUnsignedByte(msgBuffer, 8 + 1);
}

public int getErrorValue() throws NotDOMMsgResponseException,
   UnexpectedMsgStructureException
{
   if (!isResponse)
      throw new NotDOMMsgResponseException();

   if (msgBuffer.limit() <= 8)
      throw new UnexpectedMsgStructureException();

   return Unsigned.getUnsignedByte(msgBuffer, 8 + 2);
}

public int getMajorVersion() throws NotDOMMsgResponseException,
   UnexpectedMsgStructureException
{
   if (!isResponse)
      throw new NotDOMMsgResponseException();

   if (msgBuffer.limit() <= 8)
      throw new UnexpectedMsgStructureException();

   return Unsigned.getUnsignedByte(msgBuffer, 8 + 3);
}

public int getMinorVersion() throws NotDOMMsgResponseException,
   UnexpectedMsgStructureException
{
   if (!isResponse)
      throw new NotDOMMsgResponseException();

   if (msgBuffer.limit() <= 8)
      throw new UnexpectedMsgStructureException();

   return Unsigned.getUnsignedByte(msgBuffer, 8 + 4);
}

public long getMsgsReceived() throws NotDOMMsgResponseException,
   UnexpectedMsgStructureException
{
   if (!isResponse)
      throw new NotDOMMsgResponseException();

   // The counters follow the five one-byte fields, so the message needs at least
   // 8 + 5 + PAYLOAD_LENGTH = 25 bytes; the error string may follow them.
   if (msgBuffer.limit() < 8 + 5 + PAYLOAD_LENGTH)
      throw new UnexpectedMsgStructureException();

   // Reads 4 bytes at offset 13 as unsigned, so values up to 4294967295 fit in the long.
   return Unsigned.getUnsignedInt(msgBuffer, 8 + 5);
}

public long getMsgsRefused() throws NotDOMMsgResponseException,
   UnexpectedMsgStructureException
{
   if (!isResponse)
      throw new NotDOMMsgResponseException();

   if (msgBuffer.limit() < 8 + 5 + PAYLOAD_LENGTH)
      throw new UnexpectedMsgStructureException();

   // Second counter at offset 17.
   return Unsigned.getUnsignedInt(msgBuffer, 8 + 9);
}

public long getMsgsErrProcessed() throws NotDOMMsgResponseException,
   UnexpectedMsgStructureException
{
   if (!isResponse)
      throw new NotDOMMsgResponseException();

   if (msgBuffer.limit() < 8 + 5 + PAYLOAD_LENGTH)
      throw new UnexpectedMsgStructureException();

   // Third counter at offset 21, ending at byte 25.
   return Unsigned.getUnsignedInt(msgBuffer, 8 + 13);
}

public String getErrorString() throws NotDOMMsgResponseException,
   UnexpectedMsgStructureException
{
   if (!isResponse)
      throw new NotDOMMsgResponseException();

   if (msgBuffer.limit() < 25)
      throw new UnexpectedMsgStructureException();

   // The error string is everything from offset 25 up to the limit. A 25 byte reply yields an
   // empty array and an empty string, and a 30 byte reply yields 5 bytes.
   byte strBuf[] = new byte[msgBuffer.limit() - 25];

   // The relative get reads from the current position, so the position is moved to 25 first.
   msgBuffer.position(25);
   msgBuffer.get(strBuf, 0, strBuf.length);

   // The bytes are decoded with the platform default charset, with no trimming.
   String err = new String(strBuf);

   // The get above advanced the position to the limit, so it is put back to 0 rather than left
   // there.
   msgBuffer.position(0);

   return err;
}

/** Get info about message as a String.

    @return String describing message.
*/
public String toString()
{
   // The header text reads absolute offsets: type at byte 0, subtype at byte 1 and the data
   // portion length from bytes 2 and 3. It adds the status, logging and severity accessors.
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
      append(Unsigned.getUnsignedShort(msgBuffer, 2)).toString();

   // The reply text is built in full before += runs. If any getter throws, none of the reply
   // fields are added and only the header text is returned.
   try {
      if (isResponse)
      {
         msgString +=  new StringBuffer().
            append("\n").
            append("Service State: ").
            append(new Integer(getServiceState())).
            append("\n").
            append(" Error Severity: ").
            append(new Integer(getErrorSeverity())).
            append("\n").
            append(" Error Value: ").
            append(new Integer(getErrorValue())).
            append("\n").
            append("Major Version: ").
            append(new Integer(getMajorVersion())).
            append("\n").
            append("Minor Version: ").
            append(new Integer(getMinorVersion())).
            append("\n").
            append("Messages Received: ").
            append(new Long(getMsgsReceived())).
            append("\n").
            append("Messaged Refused: ").
            append(new Long(getMsgsRefused())).
            append("\n").
            append("Messages Error Processed: ").
            append(new Long(getMsgsErrProcessed())).
            append("\n").
            append("Service State: ").
            append(getErrorString()).toString();
      }
   } catch (NotDOMMsgResponseException e) {
      // Both failures are printed to standard output instead of propagating, so toString does not
      // throw them.
      System.out.println(e);
   } catch (UnexpectedMsgStructureException e) {
      System.out.println(e);
   }
   return msgString;
}

/**
 * This is the length of the three 4-byte counters. The counter getters add it to the 13 bytes of
 * header and single-byte fields, giving a minimum length of 25.
 */
static final int PAYLOAD_LENGTH = 12;
}
