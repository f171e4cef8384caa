package icecube.daq.common;

import javax.management.ObjectName;

/**
 * Builds JMX ObjectNames for DAQ control components.
 */
public class DAQControlComponent
{
    /**
     * create JMX ObjectName for DAQ control component.
     *
     * @param componentType component type as a String
     * @param componentFcn Component Function as a String
     * @param componentID Component ID as a <tt>int</tt>
     *
     * @return ObjectName object for control agents
     *
     * @throws Exception if the resulting name is malformed
     */
    public static ObjectName create(String  componentType,
                                    String  componentFcn,
                                    int     componentID)
        throws Exception
    {
        // Values go in unquoted, so componentType and componentFcn must not contain ',', '=', ':'
        // or a quote, or ObjectName throws. For example, ("eventBuilder", "sm", 3) gives
        // "IceCubeDAQ:type=eventBuilder,id=3,aspect=control,fcn=sm".
        return new ObjectName("IceCubeDAQ:type=" +
                              componentType +
                              "," +
                              "id" + "=" + componentID + "," +
                              "aspect" +
                              "=" +
                              "control" +
                              "," +
                              "fcn" + "=" + componentFcn);
    }

    /**
     * create JMX ObjectName for DAQ control component with a given name.
     *
     * @param componentType component type as a String
     * @param componentFcn Component Function as a String
     * @param componentID Component ID as a <tt>int</tt>
     * @param componentName Component Name as a String
     *
     * @return ObjectName object for control agents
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
                              "control" +
                              "," +
                              "fcn" + "=" + componentFcn +
                              "," +
                              "name" + "=" + componentName);
    }
}
