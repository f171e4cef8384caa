package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Base of the messages exchanged with the DOM application.
 *
 * A message is an 8 byte header and an optional data portion, all fields big-endian:
 * byte 0 type (1 message handler, 2 slow control, 3 data access, 4 experiment control),
 * byte 1 subtype, bytes 2-3 length of the data portion, byte 4 logging, byte 5 error
 * severity, byte 6 unused, byte 7 status (0 in requests, 1 in a successful reply).
 */
public abstract class DOMMsg
{
    /** Whole message, index 0 is header byte 0, limit is the message's end. */
    protected ByteBuffer msgBuffer;

    /** Data portion of the message, at position 0. */
    protected ByteBuffer msgData;

    /** Whether this message was received from the DOM. */
    protected boolean isResponse;

    /**
     * Request without data.
     */
    protected DOMMsg(int type, int subtype)
    {
        this(type, subtype, new byte[0]);
    }

    /**
     * Request carrying data.
     */
    protected DOMMsg(int type, int subtype, byte[] data)
    {
        msgBuffer = ByteBuffer.allocate(8 + data.length);
        msgBuffer.put((byte) type).put((byte) subtype);
        Unsigned.putUnsignedShort(msgBuffer, data.length);
        msgBuffer.put(new byte[4]).put(data);
        msgBuffer.flip();
        isResponse = false;
        setMsgData();
    }

    /**
     * Message received in buf, whose index 0 is header byte 0. The bytes are copied, up to the
     * length the header gives.
     */
    protected DOMMsg(ByteBuffer buf)
    {
        ByteBuffer src = buf.duplicate();
        src.position(0);
        if (src.limit() >= 4 && src.limit() > 8 + Unsigned.getUnsignedShort(src, 2)) {
            src.limit(8 + Unsigned.getUnsignedShort(src, 2));
        }
        msgBuffer = ByteBuffer.allocate(src.remaining());
        msgBuffer.put(src);
        msgBuffer.flip();
        isResponse = msgBuffer.limit() > 7 && msgBuffer.get(7) != 0;
        setMsgData();
    }

    private void setMsgData()
    {
        ByteBuffer dup = msgBuffer.duplicate();
        dup.position(Math.min(8, dup.limit()));
        msgData = dup.slice();
    }

    /**
     * The whole message, at position 0 with its limit at the message's end.
     */
    public ByteBuffer getMsgBuffer()
    {
        ByteBuffer dup = msgBuffer.duplicate().order(ByteOrder.BIG_ENDIAN);
        dup.position(0);
        return dup;
    }

    /**
     * The data portion, unread.
     */
    public ByteBuffer getMsgData()
    {
        return msgData.duplicate();
    }

    public int getMsgStatus()
    {
        return Unsigned.getUnsignedByte(msgBuffer, 7);
    }

    public int getMsgLogging()
    {
        return Unsigned.getUnsignedByte(msgBuffer, 4);
    }

    public int getMsgErrorSeverity()
    {
        return Unsigned.getUnsignedByte(msgBuffer, 5);
    }

    /**
     * Returns the message class that the type and subtype of the message in buf name.
     *
     * @param buf message, index 0 is header byte 0
     * @exception UnknownMsgTypeException no message has that type and subtype
     */
    public static DOMMsg getMsgFromByteBuffer(ByteBuffer buf)
        throws UnknownMsgTypeException
    {
        if (buf.limit() < 8) {
            throw new UnknownMsgTypeException("Message shorter than its header");
        }
        int type = Unsigned.getUnsignedByte(buf, 0);
        int subtype = Unsigned.getUnsignedByte(buf, 1);

        // subtypes below 10 are the same service requests for every type
        switch (subtype) {
            case 1: return new GetServiceStateMsg(buf);
            case 2: return new GetLastErrorIdMsg(buf);
            case 3: return new GetLastErrorStrMsg(buf);
            case 4: return new GetServiceVersionInfoMsg(buf);
            case 6: return new GetServiceStatsMsg(buf);
            case 8: return new GetServiceSummaryMsg(buf);
        }

        switch ((type << 8) | subtype) {
            case 0x010a: return new MsghandGetDomIdMsg(buf);
            case 0x010b: return new MsghandGetDomNameMsg(buf);
            case 0x010c: return new MsghandGetDomVerMsg(buf);
            case 0x010e: return new MsghandGetMsgStatsMsg(buf);
            case 0x0110: return new MsghandClrMsgStatsMsg(buf);
            case 0x0111: return new MsghandGetAtwdIdMsg(buf);
            case 0x0112: return new MsghandEchoMsg(buf);
            case 0x0117: return new MsghandRebootCpuFlashMsg(buf);
            case 0x0118: return new MsghandGetDomappRelease(buf);
            case 0x020a: return new DscReadAllAdcsMsg(buf);
            case 0x020b: return new DscReadOneAdcMsg(buf);
            case 0x020c: return new DscReadAllDacsMsg(buf);
            case 0x020d: return new DscWriteOneDacMsg(buf);
            case 0x020e: return new DscSetPmtHvMsg(buf);
            case 0x0210: return new DscEnablePmtHvMsg(buf);
            case 0x0212: return new DscDisablePmtHvMsg(buf);
            case 0x0216: return new DscQueryPmtHvMsg(buf);
            case 0x021c: return new DscGetPmtHvLimitMsg(buf);
            case 0x021d: return new DscSetPmtHvLimitMsg(buf);
            case 0x021e: return new DscReadOneDacMsg(buf);
            case 0x021f: return new DscSetTrigModeMsg(buf);
            case 0x0220: return new DscGetTrigModeMsg(buf);
            case 0x0221: return new DscSelectAtwdMsg(buf);
            case 0x0222: return new DscWhichAtwdMsg(buf);
            case 0x0223: return new DscMuxSelectMsg(buf);
            case 0x0224: return new DscWhichMuxMsg(buf);
            case 0x0225: return new DscSetPulserRateMsg(buf);
            case 0x0226: return new DscGetPulserRateMsg(buf);
            case 0x0227: return new DscSetPulserOnMsg(buf);
            case 0x0228: return new DscSetPulserOffMsg(buf);
            case 0x0229: return new DscPulserRunningMsg(buf);
            case 0x022a: return new DscGetRateMetersMsg(buf);
            case 0x022b: return new DscSetScalarDeadtimeMsg(buf);
            case 0x022c: return new DscGetScalarDeadtimeMsg(buf);
            case 0x022d: return new DscSetLocalCoinModeMsg(buf);
            case 0x022e: return new DscGetLocalCoinModeMsg(buf);
            case 0x022f: return new DscSetLocalCoinWindowMsg(buf);
            case 0x0230: return new DscGetLocalCoinWindowMsg(buf);
            case 0x030a: return new DataAccDataAvailMsg(buf);
            case 0x030b: return new DataAccGetDataMsg(buf);
            case 0x030c: return new DataAccGetMonitorMsg(buf);
            case 0x030d: return new DataAccSetMoniIntervalsMsg(buf);
            case 0x030e: return new DataAccSetEngFmtMsg(buf);
            case 0x0316: return new DataAccResetLbmMsg(buf);
            case 0x0317: return new DataAccGetFBSerialNumMsg(buf);
            case 0x040c: return new ExpBeginRunMsg(buf);
            case 0x041b: return new ExpBeginFBRunMsg(buf);
            default:
                throw new UnknownMsgTypeException("Unknown message type " + type +
                                                  ", subtype " + subtype);
        }
    }
}
