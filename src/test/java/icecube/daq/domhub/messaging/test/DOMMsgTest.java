/*
 * Builds reply buffers by hand and checks that DOMMsg.getMsgFromByteBuffer picks a message class
 * from the first two bytes and rejects an unknown type. It also checks that the message classes
 * read their fields from the data. A reply is one type byte, one subtype byte, a 16-bit data
 * length and four status bytes ending in 1 for success, followed by the data, as reply() builds
 * it.
 */
package icecube.daq.domhub.messaging.test;

import icecube.daq.domhub.messaging.DOMMsg;
import icecube.daq.domhub.messaging.DataAccGetMonitorMsg;
import icecube.daq.domhub.messaging.DscSetLocalCoinWindowMsg;
import icecube.daq.domhub.messaging.GetLastErrorStrMsg;
import icecube.daq.domhub.messaging.GetServiceSummaryMsg;
import icecube.daq.domhub.messaging.MsghandGetDomNameMsg;
import icecube.daq.domhub.messaging.MsghandGetMsgStatsMsg;
import icecube.daq.domhub.messaging.UnexpectedMsgStructureException;
import icecube.daq.domhub.messaging.UnknownMsgTypeException;

import java.nio.ByteBuffer;

import junit.framework.TestCase;

/**
 * The decoding of replies by type and subtype.
 */
public class DOMMsgTest extends TestCase
{
    public void testDispatchOnTypeAndSubtype() throws Exception
    {
        // Type 3, subtype 3, data length 2, status 1, then "ok"; the trailing 99 lies past the
        // declared length and must not reach the error string.
        ByteBuffer reply = ByteBuffer.wrap(new byte[] {3, 3, 0, 2, 0, 0, 0, 1, 'o', 'k', 99});
        DOMMsg msg = DOMMsg.getMsgFromByteBuffer(reply);
        assertTrue(msg instanceof GetLastErrorStrMsg);
        assertEquals(1, msg.getMsgStatus());
        assertEquals("ok", ((GetLastErrorStrMsg) msg).getErrorString());

        // a monitor reply: one 12 byte record, which parsing must leave unread
        ByteBuffer moni = ByteBuffer.wrap(new byte[] {3, 12, 0, 12, 0, 0, 0, 1,
                                                      0, 12, 0, (byte) 0xc8, 0, 0, 0, 0, 0, 5, 7, 7});
        // The header declares 12 data bytes, exactly the record that follows it.
        DataAccGetMonitorMsg m = (DataAccGetMonitorMsg) DOMMsg.getMsgFromByteBuffer(moni);
        assertNotNull(m.getMoniMsg());
        assertEquals(12, m.getMsgData().remaining());

        try {
            // Type 9 with subtype 99 matches no known class, so decoding throws.
            DOMMsg.getMsgFromByteBuffer(ByteBuffer.wrap(new byte[] {9, 99, 0, 0, 0, 0, 0, 1}));
            fail("unknown type decoded");
        } catch (UnknownMsgTypeException e) {
            // expected
        }
    }

    /** A reply with a success header and the given data portion. */
    private static ByteBuffer reply(int type, int subtype, ByteBuffer data)
    {
        // The caller hands over the buffer in write mode; flipping makes its limit the bytes
        // written, or the position the caller set, as at the position(20) call.
        data.flip();
        // 8 header bytes plus the data; 20 data bytes give a 28-byte reply with length field 20.
        ByteBuffer msg = ByteBuffer.allocate(8 + data.limit());
        msg.put((byte) type).put((byte) subtype).putShort((short) data.limit());
        // The final flip leaves the reply ready to read from position 0.
        msg.put(new byte[] {0, 0, 0, 1}).put(data).flip();
        return msg;
    }

    public void testFieldsOfRepliesAndRequests() throws Exception
    {
        // a service summary: five one-byte fields, three counters, then the error string
        ByteBuffer data = ByteBuffer.allocate(20);
        // 5 one-byte fields plus 3 four-byte counters plus 3 bytes of "err" fill the 20 bytes; the
        // fifth byte is the minor version.
        data.put(new byte[] {1, 2, 3, 4, 5}).putInt(100).putInt(200).putInt(300);
        data.put("err".getBytes());
        GetServiceSummaryMsg summary = new GetServiceSummaryMsg(reply(1, 8, data));
        assertEquals(5, summary.getMinorVersion());
        assertEquals(100, summary.getMsgsReceived());
        assertEquals(200, summary.getMsgsRefused());
        assertEquals(300, summary.getMsgsErrProcessed());
        assertEquals("err", summary.getErrorString());
        try {
            // Only 12 data bytes, fewer than the 17 before the string, so reading the error string
            // must throw.
            new GetServiceSummaryMsg(reply(1, 8, ByteBuffer.allocate(12))).getErrorString();
            fail("error string read past the reply");
        } catch (UnexpectedMsgStructureException e) {
            // expected
        }

        data = ByteBuffer.allocate(20);
        // Moving to position 20 keeps all 20 bytes after the flip though only 8 were written; the
        // second int, 9, is getMsgSent.
        data.putInt(7).putInt(9).position(20);
        MsghandGetMsgStatsMsg stats = new MsghandGetMsgStatsMsg(reply(1, 14, data));
        assertEquals(9, stats.getMsgSent());

        data = ByteBuffer.allocate(12);
        // The 12-byte name fills the data exactly.
        data.put("a1b2c3d4e00a".getBytes());
        assertEquals("a1b2c3d4e00a", new MsghandGetDomNameMsg(reply(1, 11, data)).getDomName());

        String windows = new DscSetLocalCoinWindowMsg(1000, 2000, 3000, 4000).toString();
        // Each window is printed as ": value", the first followed by a newline and the last ending
        // the text.
        assertTrue(windows, windows.indexOf(": 1000\n") > 0 && windows.endsWith(": 4000"));
    }
}
