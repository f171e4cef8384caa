/*
 * Builds a single-channel ADC read request and decodes its reply. The byte constructor packs the
 * channel id as a one-byte data portion and passes it with 2 and 11 to DOMMsg, while the
 * ByteBuffer constructor wraps a received message. getAdcValue accepts only a response exactly 10
 * bytes long, and toString appends that value for responses.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class DscReadOneAdcMsg
   extends DOMMsg
{
   public DscReadOneAdcMsg(byte channelId)
   {
      super(2, 11, createDataArray(channelId));
   }

   public DscReadOneAdcMsg(ByteBuffer buffer)
   {
      super(buffer);
   }

   /**
    * 10 is the 8 bytes before the data plus one 2-byte reading. Any other length throws
    * UnexpectedMsgStructureException, and a request throws NotDOMMsgResponseException before the
    * length is checked.
    */
   public int getAdcValue()
      throws NotDOMMsgResponseException,
             UnexpectedMsgStructureException
   {
      if(!this.isResponse)
      {
         throw new NotDOMMsgResponseException();
      }

      if(this.msgBuffer.limit() != 10)
      {
         throw new UnexpectedMsgStructureException();
      }

      return Unsigned.getUnsignedShort(this.msgBuffer, 8);
   }


   /**
    * The data portion is exactly one byte: the channel id passed through unchanged, including
    * negative byte values.
    */
   private static byte[] createDataArray(byte channelId)
   {
      byte[] dataArray = new byte[1];
      dataArray[0] = channelId;

      return dataArray;
   }


   public String toString()
   {
      String result = "";
      try
      {
         result = new StringBuffer().
            append("Message Type: ").append(Unsigned.getUnsignedByte(this.msgBuffer, 0)).append("\n").
            append("Message Subtype: ").append(Unsigned.getUnsignedByte(this.msgBuffer, 1)).append("\n").
            append("Message Status: ").append(this.getMsgStatus()).append("\n").
            append("Message Logging: ").append(this.getMsgLogging()).append("\n").
            append("Message Error Severity: ").append(this.getMsgErrorSeverity()).append("\n").
            append("Message Length:  ").append(this.msgBuffer.limit()).append("\n").
            append("Message Data Portion Length: ").append(Unsigned.getUnsignedShort(this.msgBuffer, 2)).toString();

         if(this.isResponse)
         {
            result = new StringBuffer().
               append(result).append("\n").
               append("ADC value: ").append(new Integer(this.getAdcValue())).toString();
         }
      }
      catch(NotDOMMsgResponseException e)
      {
         // On a bad response the exception is printed and only the header text built so far is
         // returned.
         System.out.println(e);
      }
      catch(UnexpectedMsgStructureException e)
      {
         System.out.println(e);
      }

      return result;
   }
}
