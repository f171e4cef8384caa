/*
 * The first test registers a DAQsplicerMBean on a new MBeanServer and drives it only through the
 * server, by attribute reads and invoked operations on its ObjectName, feeding three hits through
 * a Pipe. The second registers placeholder beans under names made by DAQControlComponent. It then
 * checks how FindDAQCmdComponents matches them by type, id, aspect and name.
 */
package icecube.daq.common.test;

import icecube.daq.common.DAQControlComponent;
import icecube.daq.common.DAQsplicerMBean;
import icecube.daq.common.FindDAQCmdComponents;
import icecube.daq.icetopTrig.HitAnalysis;
import icecube.daq.payload.test.Records;
import icecube.icebucket.jmx.Ice3Jmx;

import java.nio.ByteBuffer;
import java.nio.channels.Pipe;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import junit.framework.TestCase;

/**
 * DAQsplicerMBean and the finders of command MBeans on the JDK's MBeanServer.
 */
public class JmxComponentsTest extends TestCase
{
    public void testSplicerMBeanDrivenThroughTheServer() throws Exception
    {
        // newMBeanServer keeps no reference in the factory's list, so each test gets a server of
        // its own and sees no other test's beans.
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        // The asserts below show 5 coming back as CutoffSize and 1000 as StopCount.
        DAQsplicerMBean mbean = new DAQsplicerMBean(new HitAnalysis(5, 1000), "icetop", 1,
                                                    "hitSorter", server);
        mbean.register();
        // register() builds this name from type "icetop", id 1 and name "hitSorter"; spelling it
        // out here makes every getAttribute fail if register uses another name.
        ObjectName name = new ObjectName(
            "IceCubeDAQ:type=icetop,id=1,aspect=monitor,fcn=status,name=hitSorter");
        assertEquals("Stopped", server.getAttribute(name, "SplicerState"));
        assertEquals(new Integer(1000), server.getAttribute(name, "StopCount"));
        assertEquals(new Integer(5), server.getAttribute(name, "CutoffSize"));

        Pipe pipe = Pipe.open();
        // The signature must name SelectableChannel so the server selects the addChannel
        // operation; pipe.source() is passed as that type.
        server.invoke(name, "addChannel", new Object[] {pipe.source()},
                      new String[] {"java.nio.channels.SelectableChannel"});
        assertEquals(new Integer(1), server.getAttribute(name, "NumberSplicerChannels"));
        server.invoke(name, "start", null, null);
        assertEquals("Started", server.getAttribute(name, "SplicerState"));
        for (int i = 0; i < 3; i++) {
            // trigger type 1 hits are counted but routed nowhere
            ByteBuffer hit = Records.hit(100 * i, 1, i).getPayloadBuffer(true);
            // A pipe write may take only part of the buffer, so each hit is written until none of
            // it remains.
            while (hit.hasRemaining()) {
                pipe.sink().write(hit);
            }
        }
        // Polls up to 50 times at 100 ms for Count to reach 3, since the hits are counted
        // asynchronously after the writes return.
        for (int i = 0; i < 50 && !new Integer(3).equals(server.getAttribute(name, "Count")); i++) {
            Thread.sleep(100);
        }
        assertEquals(new Integer(3), server.getAttribute(name, "Count"));
        assertEquals(new Integer(3), server.getAttribute(name, "LastInputListSize"));

        // clear both unregisters the MBean and leaves the splicer in state "Disposed", as the next
        // two asserts check.
        server.invoke(name, "clear", null, null);
        assertFalse(server.isRegistered(name));
        assertEquals("Disposed", mbean.getSplicerState());
    }

    public void testFinders() throws Exception
    {
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        assertTrue(FindDAQCmdComponents.FindAllDAQCmdComponents(server).isEmpty());
        ObjectName hub = DAQControlComponent.create("stringHub", "cmd", 1);
        // Three names have aspect cmd and one has sm; two of the cmd names share type eventBuilder
        // and id 1, one of them named "second".
        ObjectName[] names = {
            hub, DAQControlComponent.create("eventBuilder", "cmd", 1),
            DAQControlComponent.createWithName("eventBuilder", "cmd", 1, "second"),
            DAQControlComponent.create("eventBuilder", "sm", 2),
        };
        for (int i = 0; i < names.length; i++) {
            // Plain Objects are enough because the finders go only by registered names.
            Ice3Jmx.registerXMbean(new Object(), names[i], server);
        }
        // Three, because the sm name is not a command MBean.
        assertEquals(3, FindDAQCmdComponents.FindAllDAQCmdComponents(server).size());
        assertEquals(2, FindDAQCmdComponents.FindDAQCmdComponentsByType("eventBuilder", server).size());
        assertTrue(FindDAQCmdComponents.FindDAQCmdComponentsByType("trigger", server).isEmpty());
        assertEquals(hub, FindDAQCmdComponents.FindDAQCmdComponent("stringHub", "1", server));
        assertNull(FindDAQCmdComponents.FindDAQCmdComponent("stringHub", "2", server));
        // two command MBeans of one type and id
        try {
            // Two cmd names share eventBuilder and id 1, so asking for one of them must throw
            // rather than pick either.
            FindDAQCmdComponents.FindDAQCmdComponent("eventBuilder", "1", server);
            fail("one of two command MBeans of one type and id was returned");
        } catch (Exception e) {
        }
        assertSame(server, FindDAQCmdComponents.FindRemoteDAQCmdComponentByName(
            "eventBuilder", "cmd", 1, "second", server));
        // Null because the only name with eventBuilder and id 2 has aspect sm, not cmd.
        assertNull(FindDAQCmdComponents.FindRemoteDAQCmdComponentByName(
            "eventBuilder", "cmd", 2, "", server));
    }
}
