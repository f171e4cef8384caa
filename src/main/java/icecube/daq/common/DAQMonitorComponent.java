package icecube.daq.common;

import javax.management.ObjectName;

/**
 * Builds JMX ObjectNames for DAQ monitor components.
 */
public class DAQMonitorComponent
{
    /**
     * create JMX ObjectName for DAQ monitor component.
     *
     * @param componentType Component type as a String
     * @param componentFcn Component Function as a String
     * @param componentID Component ID as a <tt>int</tt>
     *
     * @return Object to register with JMX MBeanServer
     *
     * @throws Exception if the resulting name is malformed
     */
    public static ObjectName create(String  componentType,
                                    String  componentFcn,
                                    int     componentID)
        throws Exception
    {
        // aspect=monitor is the only difference from the control name, so both can be registered
        // for one component. Values are unquoted, so ',', '=', ':' or a quote in them make
        // ObjectName throw.
        return new ObjectName("IceCubeDAQ:type=" +
                              componentType +
                              "," +
                              "id" + "=" + componentID + "," +
                              "aspect" +
                              "=" +
                              "monitor" +
                              "," +
                              "fcn" + "=" + componentFcn);
    }

    /**
     * create JMX ObjectName for DAQ monitor component with a given name.
     *
     * @param componentType Component type as a String
     * @param componentFcn Component Function as a String
     * @param componentID Component ID as a <tt>int</tt>
     * @param componentName Component Name as a String
     *
     * @return Object to register with JMX MBeanServer
     *
     * @throws Exception if the resulting name is malformed
     */
    public static ObjectName createWithName(String  componentType,
                                    String  componentFcn,
                                    int     componentID,
                                    String  componentName)
        throws Exception
    {
        // The extra name key makes this differ from what create() builds for the same arguments.
        // componentName has the same character limits as the other values.
        return new ObjectName("IceCubeDAQ:type=" +
                              componentType +
                              "," +
                              "id" + "=" + componentID + "," +
                              "aspect" +
                              "=" +
                              "monitor" +
                              "," +
                              "fcn" + "=" + componentFcn +
                              "," +
                              "name" + "=" + componentName);
    }

}
