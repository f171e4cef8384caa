package icecube.daq.common.test;

import icecube.daq.common.DAQControlComponent;
import icecube.daq.common.DAQMonitorComponent;

import javax.management.ObjectName;

import junit.framework.TestCase;

/**
 * The control and monitor ObjectNames that the finders and DAQsplicerMBean rest on.
 */
public class ComponentNamesTest extends TestCase {

    public void testControlAndMonitorNames() throws Exception {
        ObjectName control = DAQControlComponent.create("eventBuilder", "cmd", 3);
        assertEquals("eventBuilder", control.getKeyProperty("type"));
        assertEquals("3", control.getKeyProperty("id"));
        assertEquals("control", control.getKeyProperty("aspect"));
        assertEquals("cmd", control.getKeyProperty("fcn"));
        assertNull(control.getKeyProperty("name"));

        ObjectName monitor = DAQMonitorComponent.createWithName("icetop", "status", 7, "hitSorter");
        assertEquals("IceCubeDAQ", monitor.getDomain());
        assertEquals("monitor", monitor.getKeyProperty("aspect"));
        assertEquals("status", monitor.getKeyProperty("fcn"));
        assertEquals("7", monitor.getKeyProperty("id"));
        assertEquals("hitSorter", monitor.getKeyProperty("name"));
        assertEquals("control", DAQControlComponent.createWithName("a", "cmd", 1, "n").getKeyProperty("aspect"));
        assertNull(DAQMonitorComponent.create("a", "status", 1).getKeyProperty("name"));
    }
}
