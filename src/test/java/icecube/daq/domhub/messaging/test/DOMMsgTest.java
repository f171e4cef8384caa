package icecube.daq.domhub.messaging.test;

import icecube.daq.domhub.messaging.DOMMsg;
import icecube.daq.domhub.messaging.DataAccGetMonitorMsg;
import icecube.daq.domhub.messaging.GetLastErrorStrMsg;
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
        ByteBuffer reply = ByteBuffer.wrap(new byte[] {3, 3, 0, 2, 0, 0, 0, 1, 'o', 'k', 99});
        DOMMsg msg = DOMMsg.getMsgFromByteBuffer(reply);
        assertTrue(msg instanceof GetLastErrorStrMsg);
        assertEquals(1, msg.getMsgStatus());
        assertEquals("ok", ((GetLastErrorStrMsg) msg).getErrorString());

        // a monitor reply: one 12 byte record, which parsing must leave unread
        ByteBuffer moni = ByteBuffer.wrap(new byte[] {3, 12, 0, 12, 0, 0, 0, 1,
                                                      0, 12, 0, (byte) 0xc8, 0, 0, 0, 0, 0, 5, 7, 7});
        DataAccGetMonitorMsg m = (DataAccGetMonitorMsg) DOMMsg.getMsgFromByteBuffer(moni);
        assertNotNull(m.getMoniMsg());
        assertEquals(12, m.getMsgData().remaining());

        try {
            DOMMsg.getMsgFromByteBuffer(ByteBuffer.wrap(new byte[] {9, 99, 0, 0, 0, 0, 0, 1}));
            fail("unknown type decoded");
        } catch (UnknownMsgTypeException e) {
            // expected
        }
    }
}
