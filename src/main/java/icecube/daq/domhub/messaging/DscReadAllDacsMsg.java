/*
 * Builds the request that asks for every DAC setting at once, and decodes the reply. The
 * no-argument constructor makes an outgoing message with no data portion, passing only 2 and 12 to
 * DOMMsg, while the ByteBuffer constructor wraps a received message. Each getter rejects anything
 * that is not a response, requires the buffer limit to be exactly 40, and reads one unsigned
 * 16-bit DAC value from a fixed offset between 8 and 38. Three of those offsets depend on the
 * motherboard revision, which both constructors copy from the shared DHConfig instance, so a
 * message decodes with the revision in force when it was built.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.core.DHConfig;
import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class DscReadAllDacsMsg
    extends DOMMsg
{
   /**
    * Snapshot of the motherboard revision, read once at construction, so later changes to DHConfig
    * do not affect an existing message. A value below 3 selects the older positions for LED
    * brightness, fast ADC reference and internal pulser.
    */
   private int rev; // revision of motherboard

   /**
    * Both constructors call this after super(), so rev is set before any getter can run. Without
    * it rev would stay 0 and every message would decode with the pre-3 layout.
    */
   private void initRevision()
   {
      this.rev = DHConfig.getInstance().getRevMB();
   }

   /**
    * Outgoing request: no data array is passed, so the message holds only what DOMMsg builds from
    * 2 and 12.
    */
   public DscReadAllDacsMsg()
   {
      super(2, 12);
      initRevision();
   }

   /**
    * Wraps a received message; DOMMsg supplies isResponse and msgBuffer, which decide whether the
    * getters below succeed.
    */
   public DscReadAllDacsMsg(ByteBuffer buffer)
   {
     super(buffer);
     initRevision();
   }

   /**
    * The reply carries sixteen 2-byte values at offsets 8, 10, ... 38, which is why the limit must
    * be exactly 40 (8 + 16 × 2). Every getter repeats the same two guards in the same order. A
    * request throws NotDOMMsgResponseException, and a response of any other length throws
    * UnexpectedMsgStructureException rather than reading a short or padded buffer.
    */
   public int getAtwd0TriggerBias()
       throws NotDOMMsgResponseException,
              UnexpectedMsgStructureException
   {
      if(!this.isResponse)
      {
         throw new NotDOMMsgResponseException();
      }

      if(this.msgBuffer.limit() != 40)
      {
         throw new UnexpectedMsgStructureException();
      }

      return Unsigned.getUnsignedShort(this.msgBuffer, 8);
   }


   public int getAtwd0RampTop()
       throws NotDOMMsgResponseException,
              UnexpectedMsgStructureException
   {
      if(!this.isResponse)
      {
         throw new NotDOMMsgResponseException();
      }

      if(this.msgBuffer.limit() != 40)
      {
         throw new UnexpectedMsgStructureException();
      }

      return Unsigned.getUnsignedShort(this.msgBuffer, 10);
   }


   public int getAtwd0RampRate()
       throws NotDOMMsgResponseException,
              UnexpectedMsgStructureException
   {
      if(!this.isResponse)
      {
         throw new NotDOMMsgResponseException();
      }

      if(this.msgBuffer.limit() != 40)
      {
         throw new UnexpectedMsgStructureException();
      }

      return Unsigned.getUnsignedShort(this.msgBuffer, 12);
   }


   public int getAtwdAnalogRef()
       throws NotDOMMsgResponseException,
              UnexpectedMsgStructureException
   {
      if(!this.isResponse)
      {
         throw new NotDOMMsgResponseException();
      }

      if(this.msgBuffer.limit() != 40)
      {
         throw new UnexpectedMsgStructureException();
      }

      return Unsigned.getUnsignedShort(this.msgBuffer, 14);
   }


   /**
    * The ATWD1 block at offsets 16 to 20 mirrors the ATWD0 block at 8 to 12, one slot per getter.
    */
   public int getAtwd1TriggerBias()
       throws NotDOMMsgResponseException,
              UnexpectedMsgStructureException
   {
      if(!this.isResponse)
      {
         throw new NotDOMMsgResponseException();
      }

      if(this.msgBuffer.limit() != 40)
      {
         throw new UnexpectedMsgStructureException();
      }

      return Unsigned.getUnsignedShort(this.msgBuffer, 16);
   }


   public int getAtwd1RampTop()
       throws NotDOMMsgResponseException,
              UnexpectedMsgStructureException
   {
      if(!this.isResponse)
      {
         throw new NotDOMMsgResponseException();
      }

      if(this.msgBuffer.limit() != 40)
      {
         throw new UnexpectedMsgStructureException();
      }

      return Unsigned.getUnsignedShort(this.msgBuffer, 18);
   }


   public int getAtwd1RampRate()
      throws NotDOMMsgResponseException,
             UnexpectedMsgStructureException
   {
      if(!this.isResponse)
      {
         throw new NotDOMMsgResponseException();
      }

      if(this.msgBuffer.limit() != 40)
      {
         throw new UnexpectedMsgStructureException();
      }

      return Unsigned.getUnsignedShort(this.msgBuffer, 20);
   }


   public int getPmtFePedestal()
      throws NotDOMMsgResponseException,
             UnexpectedMsgStructureException
   {
      if(!this.isResponse)
      {
         throw new NotDOMMsgResponseException();
      }

      if(this.msgBuffer.limit() != 40)
      {
         throw new UnexpectedMsgStructureException();
      }

      return Unsigned.getUnsignedShort(this.msgBuffer, 22);
   }


   public int getMultipleSpeThresh()
      throws NotDOMMsgResponseException,
             UnexpectedMsgStructureException
   {
      if(!this.isResponse)
      {
         throw new NotDOMMsgResponseException();
      }

      if(this.msgBuffer.limit() != 40)
      {
         throw new UnexpectedMsgStructureException();
      }

      return Unsigned.getUnsignedShort(this.msgBuffer, 24);
   }


   public int getSingleSpeThresh()
      throws NotDOMMsgResponseException,
             UnexpectedMsgStructureException
   {
      if(!this.isResponse)
      {
         throw new NotDOMMsgResponseException();
      }

      if(this.msgBuffer.limit() != 40)
      {
         throw new UnexpectedMsgStructureException();
      }

      return Unsigned.getUnsignedShort(this.msgBuffer, 26);
   }


   /**
    * Revision-dependent slot: a rev of 2 reads offset 28, and rev 3 or later reads offset 32. The
    * three swapped values rotate through offsets 28, 30 and 32. Before rev 3 the order is LED
    * brightness, fast ADC ref, internal pulser; from rev 3 it is fast ADC ref, internal pulser,
    * LED brightness.
    */
   public int getLedBrightness()
      throws NotDOMMsgResponseException,
             UnexpectedMsgStructureException
   {
      if(!this.isResponse)
      {
         throw new NotDOMMsgResponseException();
      }

      if(this.msgBuffer.limit() != 40)
      {
         throw new UnexpectedMsgStructureException();
      }

      // DAC positions differ for motherboard revisions before 3
      if (this.rev < 3)
      {
         return Unsigned.getUnsignedShort(this.msgBuffer, 28);
      }
      else
      {
         return Unsigned.getUnsignedShort(this.msgBuffer, 32);
      }
   }


   /**
    * For example, with rev = 3 this returns the value at offset 28, the slot that LED brightness
    * uses on boards before revision 3.
    */
   public int getFastAdcRef()
      throws NotDOMMsgResponseException,
             UnexpectedMsgStructureException
   {
      if(!this.isResponse)
      {
         throw new NotDOMMsgResponseException();
      }

      if(this.msgBuffer.limit() != 40)
      {
         throw new UnexpectedMsgStructureException();
      }

      if (this.rev < 3)
      {
         return Unsigned.getUnsignedShort(this.msgBuffer, 30);
      }
      else
      {
         return Unsigned.getUnsignedShort(this.msgBuffer, 28);
      }
   }


   /**
    * A rev below 3 reads offset 32, otherwise offset 30. Keep this in step with the other two
    * revision-dependent getters so that no two fields map to the same offset for a given revision.
    */
   public int getInternalPulser()
      throws NotDOMMsgResponseException,
             UnexpectedMsgStructureException
   {
      if(!this.isResponse)
      {
         throw new NotDOMMsgResponseException();
      }

      if(this.msgBuffer.limit() != 40)
      {
         throw new UnexpectedMsgStructureException();
      }

      if (this.rev < 3)
      {
         return Unsigned.getUnsignedShort(this.msgBuffer, 32);
      }
      else
      {
         return Unsigned.getUnsignedShort(this.msgBuffer, 30);
      }
   }


   /**
    * From here on, offsets no longer depend on the revision.
    */
   public int getFeAmpLowerClamp()
      throws NotDOMMsgResponseException,
             UnexpectedMsgStructureException
   {
      if(!this.isResponse)
      {
         throw new NotDOMMsgResponseException();
      }

      if(this.msgBuffer.limit() != 40)
      {
         throw new UnexpectedMsgStructureException();
      }

      return Unsigned.getUnsignedShort(this.msgBuffer, 34);
   }


   public int getMuxFlRef()
      throws NotDOMMsgResponseException,
             UnexpectedMsgStructureException
   {
      if(!this.isResponse)
      {
         throw new NotDOMMsgResponseException();
      }

      if(this.msgBuffer.limit() != 40)
      {
         throw new UnexpectedMsgStructureException();
      }

      return Unsigned.getUnsignedShort(this.msgBuffer, 36);
   }


   /**
    * Offset 38 is the last slot; its two bytes end exactly at the required 40-byte limit.
    */
   public int getMuxLEDRef()
      throws NotDOMMsgResponseException,
             UnexpectedMsgStructureException
   {
      if(!this.isResponse)
      {
         throw new NotDOMMsgResponseException();
      }

      if(this.msgBuffer.limit() != 40)
      {
         throw new UnexpectedMsgStructureException();
      }

      return Unsigned.getUnsignedShort(this.msgBuffer, 38);
   }


   /**
    * The header fields print for any message, and the DAC block is appended only for responses. If
    * a getter throws, for example on a response whose limit is not 40, the exception goes to
    * standard output and result keeps just the header text. That works because result is
    * reassigned only after the whole DAC string has been built.
    */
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

         // Each getter called here repeats the response and length checks; the list runs through
         // the FE amp lower clamp.
         if(isResponse)
         {
            result = new StringBuffer().
                append(result).append("\n").
                append("DAC ATWD0 Trigger Bias: ").append(new Integer(getAtwd0TriggerBias())).append("\n").
                append("DAC ATWD0 Ramp Top: ").append(new Integer(getAtwd0RampTop())).append("\n").
                append("DAC ATWD0 Ramp Rate: ").append(new Integer(getAtwd0RampRate())).append("\n").
                append("DAC ATWD Analog Ref: ").append(new Integer(getAtwdAnalogRef())).append("\n").
                append("DAC ATWD1 Trigger Bias: ").append(new Integer(getAtwd1TriggerBias())).append("\n").
                append("DAC ATWD1 Ramp Top: ").append(new Integer(getAtwd1RampTop())).append("\n").
                append("DAC ATWD1 Ramp Rate: ").append(new Integer(getAtwd1RampRate())).append("\n").
                append("DAC PMT FE Pedestal: ").append(new Integer(getPmtFePedestal())).append("\n").
                append("DAC Multiple SPE Thresh: ").append(new Integer(getMultipleSpeThresh())).append("\n").
                append("DAC Single SPE Thresh: ").append(new Integer(getSingleSpeThresh())).append("\n").
                append("DAC LedBrightness: ").append(new Integer(getLedBrightness())).append("\n").
                append("DAC Fast ADC Ref: ").append(new Integer(getFastAdcRef())).append("\n").
                append("DAC InternalPulser: ").append(new Integer(getInternalPulser())).append("\n").
                append("DAC FE Amp Lower Clamp: ").append(new Integer(getFeAmpLowerClamp())).
                toString();
         }
      }
      catch(NotDOMMsgResponseException e)
      {
         // Both checked exceptions are reported here rather than rethrown, so callers of toString
         // never see them.
         System.out.println(e);
      }
      catch(UnexpectedMsgStructureException e)
      {
         System.out.println(e);
      }

      return result;
   }
}
