package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMConfig;
import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMSet;
import icecube.daq.domhub.common.DOMStatusList;
import icecube.daq.domhub.common.DOMUnavailableException;
import icecube.daq.domhub.common.InvalidRunStateException;
import icecube.daq.domhub.common.ReservedDOMException;
import icecube.daq.domhub.common.UnknownChannelTypeException;
import icecube.daq.domhub.core.DOMMap;
import icecube.daq.domhub.driver.DOMDriver;
import icecube.daq.domhub.messaging.DOMMsg;
import icecube.daq.domhub.messaging.DscQueryPmtHvMsg;

import java.nio.ByteBuffer;

import junit.framework.TestCase;

/**
 * The RMI programs of icecube.daq.domhub.test against the server on the DOR stand-in.
 */
public class DOMHubJobsTest extends TestCase
{
    /**
     * The hub interface, set from HubFixture before each test.
     */
    private DOMHubCom hub;

    protected void setUp() throws Exception
    {
        hub = HubFixture.hub();
    }

    /**
     * Fails on any output containing "Exception", even a stack trace the program printed and
     * carried on from.
     */
    private static String run(Class program, String[] args) throws Exception
    {
        String out = ProgramOutput.run(program, args);
        assertTrue(out, out.indexOf("Exception") < 0);
        return out;
    }

    /**
     * part is a regular expression, hence the escaped parentheses in callers; limit -1 keeps
     * trailing empty pieces, so "a,b," split on "," gives 3 pieces and a count of 2.
     */
    private static int count(String text, String part)
    {
        return text.split(part, -1).length - 1;
    }

    public void testChannelPower() throws Exception
    {
        String out = run(TestGetCabledChannelStatusSet.class, new String[] {"localhost"});
        // Four channels report power on, one per pair.
        assertEquals(4, count(out, "power on"));

        out = run(TestDisableChannelPwr.class, new String[] {"localhost", "0", "1"});
        assertTrue(out, out.indexOf("Card 0 pair 1 power off") >= 0);
        out = run(TestGetDOMStatusList.class, new String[] {"localhost"});
        // With pair 1 off, 6 of the 8 DOMs remain and no ID containing "e01" is listed.
        assertTrue(out, out.indexOf("Count of DOMs: 6") >= 0);
        assertEquals(0, count(out, "e01"));

        out = run(TestEnableChannelPwr.class, new String[] {"localhost", "0", "1"});
        assertTrue(out, out.indexOf("Card 0 pair 1 power on") >= 0);
        out = run(TestGetDOMStatusList.class, new String[] {"localhost"});
        // Both DOMs of pair 1 come back in run state 2 (ICEBOOT).
        assertEquals(2, count(out, "e01[ab] run state 2 \\(ICEBOOT\\)"));
        // Moves both back to state 4 with client 0, the state later tests expect.
        hub.chgDOMRunState("a1b2c3d4e01a", (byte) 0, (byte) 4);
        hub.chgDOMRunState("a1b2c3d4e01b", (byte) 0, (byte) 4);
    }

    public void testWrongArgumentCountsSwitchNothing() throws Exception
    {
        String[] hostOnly = {"localhost"};
        String[] tooMany = {"localhost", "otherhub"};
        // No "Calling" line shows the program quit on the wrong argument count before calling the
        // hub.
        assertTrue(run(TestPwrDownAllChannels.class, tooMany).indexOf("Calling") < 0);
        assertTrue(run(TestPwrUpAllChannels.class, tooMany).indexOf("Calling") < 0);
        assertTrue(run(TestEnableChannelPwr.class, hostOnly).indexOf("Return from") < 0);
        assertTrue(run(TestDisableChannelPwr.class, hostOnly).indexOf("Return from") < 0);
    }

    public void testPowerDownAndUpAll() throws Exception
    {
        // a monitor stream and a proxy left open are let go before the drivers are cleaned up
        hub.getServerChannel("a1b2c3d4e00a", (byte) 0, (byte) 2);
        hub.chgDOMRunState("a1b2c3d4e00b", (byte) 0, (byte) 2);
        hub.getServerChannel("a1b2c3d4e00b", (byte) 0, (byte) 4);
        String out = run(TestPwrDownAllChannels.class, new String[] {"localhost"});
        // After powering down, no DOMs are listed.
        assertTrue(out, out.indexOf("Count of DOMs: 0") >= 0);
        // After half a second, both service threads must still be alive once the streams are let
        // go.
        Thread.sleep(500);
        assertTrue(running("DataMsgService"));
        assertTrue(running("ProxyService"));
        out = run(TestPwrUpAllChannels.class, new String[] {"localhost"});
        // All 8 DOMs come back in state 4.
        assertEquals(8, count(out, "run state 4 \\(DOM_APPLICATION\\)"));
    }

    private static boolean running(String thread)
    {
        // getAllStackTraces covers the live threads, so a thread that has ended is not found.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(thread)) {
                return true;
            }
        }
        return false;
    }

    public void testReservationAndRunStates() throws Exception
    {
        String dom = "a1b2c3d4e02b";
        // Reserves the DOM for client 1, printed as DAQ_CONTROL_CLIENT.
        String out = run(TestSetDOMReservation.class, new String[] {"localhost", dom, "1"});
        assertTrue(out, out.indexOf("reservation 1 (DAQ_CONTROL_CLIENT)") >= 0);
        out = run(TestChgDOMRunState.class, new String[] {"localhost", dom});
        // (?s) lets .* cross lines, so the run states need only appear in the order 4, 2, 3, 2.
        assertTrue(out, out.matches("(?s).*run state 4.*run state 2.*run state 3.*run state 2.*"));
        out = run(TestSetDOMRunState.class, new String[] {"localhost", dom, "4"});
        assertTrue(out, out.indexOf("run state 4 (DOM_APPLICATION)") >= 0);
        out = run(TestSoftbootDOM.class, new String[] {"localhost", dom});
        assertTrue(out, out.indexOf("run state 2 (ICEBOOT)") >= 0);
        // Restores state 4 and then frees the reservation.
        hub.chgDOMRunState(dom, (byte) 1, (byte) 4);
        hub.reserveDOM(dom, (byte) 0);
    }

    public void testConfiguration() throws Exception
    {
        String dom = "a1b2c3d4e03a";
        String[] args = {"localhost", dom};
        hub.reserveDOM(dom, (byte) 1);
        String out = run(TestConfigureDOM.class, new String[] {"localhost", dom, "1"});
        // The first {...} in the output, the configuration the first program sent.
        String sent = out.substring(out.indexOf("{"), out.indexOf("}") + 1);
        assertTrue(out, out.indexOf("DAC_LED_BRIGHTNESS=100") > 0);
        out = run(TestConfigDomLC.class, new String[] {"localhost", dom, "2", "1", "1", "10"});
        assertTrue(out, out.endsWith("LOCAL_COIN_WIN_UP_PRE=10, PMT_HV_LIMIT=3500, SCALAR_DEADTIME=800, TRIG_MODE=2}\n"));
        run(TestConfigTrigMode.class, new String[] {"localhost", dom, "1"});
        out = run(TestConfigureDOMEmpty.class, args);
        assertTrue(out, out.indexOf("LOCAL_COIN_MODE=1, LOCAL_COIN_WIN_DOWN_POST=13") > 0);
        assertTrue(out, out.indexOf("FE_PULSER_RATE=10, FE_PULSER_STATE=1") > 0);
        assertTrue(out, out.indexOf("TRIG_MODE=1}") > 0);
        // The part of sent before FE_PULSER must appear unchanged in the later output, so those
        // keys kept the first program's values.
        assertTrue(sent, out.indexOf(sent.substring(0, sent.indexOf("FE_PULSER"))) > 0);

        out = run(TestSetEngFormat.class, args);
        assertTrue(out, out.endsWith("successful:\ntrue\n"));
        out = run(TestSetMonitorIntervals.class, new String[] {"localhost", dom, "2", "4"});
        assertTrue(out, out.endsWith("successful:\ntrue\n"));
        run(TestEnablePmtHv.class, args);
        // Checked over the driver link, so the value comes from the DOM and not from the hub's own
        // record.
        assertEquals(3300, queriedHv(dom));
        run(TestDisablePmtHv.class, args);
        hub.reserveDOM(dom, (byte) 0);
    }

    /** The PMT high voltage that the DOM reports, asked over the hub's own driver link. */
    private static int queriedHv(String dom) throws Exception
    {
        // Takes the DOM's DOMDriver from DOMMap in this process and writes the query to it
        // directly.
        DOMDriver dd = DOMMap.getInstance().getDOM(dom).getDd();
        dd.writeDev(new DscQueryPmtHvMsg().getMsgBuffer());
        ByteBuffer in = ByteBuffer.allocate(14);
        // Reads until 14 bytes arrive or 500 passes of 10 ms, about 5 s, have gone by; each pass
        // reopens the limit to 14 and treats the limit readDev leaves as the end of the data so
        // far.
        for (int i = 0; in.position() < 14 && i < 500; i++) {
            Thread.sleep(10);
            in.limit(14);
            dd.readDev(in);
            in.position(in.limit());
        }
        // Flipping makes position 0 to the bytes gathered readable for decoding.
        in.flip();
        return ((DscQueryPmtHvMsg) DOMMsg.getMsgFromByteBuffer(in)).getPmtHvDAC();
    }

    public void testDOMSets() throws Exception
    {
        String[] ids = {"a1b2c3d4e00b", "a1b2c3d4e01b"};
        // The set holds the B DOMs of pairs 0 and 1.
        hub.defineDOMSet(new DOMSet("pairB", ids));
        hub.reserveDOMSet("pairB", (byte) 1);
        DOMStatusList list = hub.chgDOMSetRunState("pairB", (byte) 1, (byte) 2);
        assertTrue(list.toString(), list.toString().indexOf("e00b run state 2") >= 0);
        assertTrue(list.toString(), list.toString().indexOf("e01b run state 2") >= 0);
        // Restores both DOMs to state 4, releases them and removes the set.
        hub.chgDOMSetRunState("pairB", (byte) 1, (byte) 4);
        hub.reserveDOMSet("pairB", (byte) 0);
        hub.removeDOMSet("pairB");
        try {
            // Once removed, the name is unknown and reserving it throws IllegalArgumentException.
            hub.reserveDOMSet("pairB", (byte) 1);
            fail("removed set reserved");
        } catch (IllegalArgumentException e) {
            // expected
        }
    }

    public void testRefusals() throws Exception
    {
        String dom = "a1b2c3d4e00b";
        hub.reserveDOM(dom, (byte) 1);
        try {
            // The DOM is already held by client 1, so client 2 is refused.
            hub.reserveDOM(dom, (byte) 2);
            fail("DOM reserved by another client");
        } catch (ReservedDOMException e) {
            // expected
        }
        try {
            hub.configureDOM((byte) 2, new DOMConfig(dom));
            fail("configured under another reservation");
        } catch (ReservedDOMException e) {
            // expected
        }
        try {
            // Channel type 9 is not a known type.
            hub.getServerChannel(dom, (byte) 1, (byte) 9);
            fail("unknown channel type");
        } catch (UnknownChannelTypeException e) {
            // expected
        }
        // In ICEBOOT the DOM refuses configuration even from the client holding it.
        hub.chgDOMRunState(dom, (byte) 1, (byte) 2);
        try {
            hub.configureDOM((byte) 1, new DOMConfig(dom));
            fail("configured in iceboot");
        } catch (InvalidRunStateException e) {
            // expected
        } finally {
            // In finally, so the DOM gets state 4 and no reservation back even if the assert above
            // fails.
            hub.chgDOMRunState(dom, (byte) 1, (byte) 4);
            hub.reserveDOM(dom, (byte) 0);
        }
        try {
            // An ID the hub has no DOM for must throw DOMUnavailableException.
            hub.softbootDOM("000000000000", (byte) 1);
            fail("unknown DOM");
        } catch (DOMUnavailableException e) {
            // expected
        }
    }
}
