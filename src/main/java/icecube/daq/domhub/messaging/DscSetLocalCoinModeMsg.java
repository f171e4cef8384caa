/*
 * Builds the request that sets the local coincidence mode, sending the mode byte as a one-byte
 * data portion with 2 and 45, and wraps received messages. toString prints the header for any
 * message and the mode only for requests.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class DscSetLocalCoinModeMsg
   extends DOMMsg
{
   public DscSetLocalCoinModeMsg(byte localCoinMode)
   {
      super(2, 45, createDataArray(localCoinMode));
   }

   public DscSetLocalCoinModeMsg(ByteBuffer buffer)
   {
      super(buffer);
   }


   /**
    * The payload is exactly one byte: the mode value unchanged, whatever its sign.
    */
   private static byte[] createDataArray(byte       localCoinMode)
   {
      byte[] dataArray = new byte[1];
      dataArray[0] = localCoinMode;

      return dataArray;
   }



   public String toString()
   {
      String result = "";
      result = new StringBuffer().
         append("Message Type: ").append(Unsigned.getUnsignedByte(this.msgBuffer, 0)).append("\n").
         append("Message Subtype: ").append(Unsigned.getUnsignedByte(this.msgBuffer, 1)).append("\n").
         append("Message Status: ").append(this.getMsgStatus()).append("\n").
         append("Message Logging: ").append(this.getMsgLogging()).append("\n").
         append("Message Error Severity: ").append(this.getMsgErrorSeverity()).append("\n").
         append("Message Length:  ").append(this.msgBuffer.limit()).append("\n").
         append("Message Data Portion Length: ").append(Unsigned.getUnsignedShort(this.msgBuffer, 2)).toString();

      // Only the request carries the mode, at offset 8. A reply skips this read, so a short reply
      // buffer is never indexed there.
      if(!isResponse)
      {
         result = new StringBuffer().
            append(result).append("\n").
            append("Local Coincidence Mode: ").append(Unsigned.getUnsignedByte(this.msgBuffer, 8)).toString();
      }

      return result;
   }
}
