/*
 * Builds the pulser-off command, which has no data portion and is identified only by 2 and 40, and
 * wraps received messages. toString prints just the common header fields, the same way for
 * requests and replies.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class DscSetPulserOffMsg
   extends DOMMsg
{
   /**
    * No data array is passed, so the outgoing message is the header alone.
    */
   public DscSetPulserOffMsg()
   {
      super(2, 40);
   }

   public DscSetPulserOffMsg(ByteBuffer buffer)
   {
      super(buffer);
   }


   /**
    * Only header fields are printed; neither request nor reply has a payload to show.
    */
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

      return result;
   }
}
