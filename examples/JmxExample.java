/*
 * Wraps a calibration trigger analysis in a DAQsplicerMBean on the platform MBeanServer, feeds it
 * three hits through a pipe, prints its counters and clears it. It then registers two DAQ command
 * components and queries them with the FindDAQCmdComponents lookups. The splicer is driven only
 * through server.invoke and getAttribute, on an ObjectName built from the same type, id and name
 * passed to the MBean.
 */
import icecube.daq.common.DAQControlComponent;
import icecube.daq.common.DAQsplicerMBean;
import icecube.daq.common.FindDAQCmdComponents;
import icecube.daq.icetopTrig.CalibrationTriggerAnalysis;
import icecube.icebucket.jmx.Ice3Jmx;

import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Example: a DAQsplicerMBean and the command-MBean finders on the JDK's MBeanServer.
 * Run with: java -cp "$CP" examples/JmxExample.java
 */
public class JmxExample
{
    public static void main(String[] args) throws Exception
    {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();

        CalibrationTriggerAnalysis analysis = new CalibrationTriggerAnalysis(1000, 1000);
        Pipe requests = Pipe.open();
        // The analysis writes its requests into this pipe's sink; the source end is not read here.
        analysis.addOutputChannelToITT(requests.sink());
        DAQsplicerMBean splicer = new DAQsplicerMBean(analysis, "icetop", 1, "calibration", server);
        splicer.register();
        ObjectName name = new ObjectName(
            "IceCubeDAQ:type=icetop,id=1,aspect=monitor,fcn=status,name=calibration");

        Pipe hits = Pipe.open();
        // The hit channel is added by its SelectableChannel signature before start is invoked.
        server.invoke(name, "addChannel", new Object[] {hits.source()},
                      new String[] {"java.nio.channels.SelectableChannel"});
        server.invoke(name, "start", null, null);
        // Each record is 4+4+8+4+4+8 = 32 bytes, matching its leading length field, and flip()
        // sets position 0 and limit 32 so write() sends exactly those bytes. With i = 0, 1 and 2,
        // the times are 0, 1000 and 2000.
        for (int i = 0; i < 3; i++) {
            // a calibration hit: length, type 1, time, trigger type 2, source, DOM
            hits.sink().write((ByteBuffer) ByteBuffer.allocate(32).putInt(32).putInt(1)
                              .putLong(1000 * i).putInt(2).putInt(i).putLong(i).flip());
        }
        // Gives the splicer half a second to take in the hits before the counters are read.
        Thread.sleep(500);
        String[] attributes = {"SplicerState", "NumberSplicerChannels", "Count",
                               "LastInputListSize", "StopCount", "CutoffSize"};
        for (int i = 0; i < attributes.length; i++) {
            System.out.println(attributes[i] + " = " + server.getAttribute(name, attributes[i]));
        }
        // The registration state is printed after clear to show whether clear also removed the
        // MBean.
        server.invoke(name, "clear", null, null);
        System.out.println("registered after clear: " + server.isRegistered(name));

        // A bare Object is registered as the implementation of each command component, under the
        // names made by DAQControlComponent.create.
        Ice3Jmx.registerXMbean(new Object(), DAQControlComponent.create("eventBuilder", "cmd", 1), server);
        Ice3Jmx.registerXMbean(new Object(), DAQControlComponent.create("stringHub", "cmd", 3), server);
        System.out.println("all: " + FindDAQCmdComponents.FindAllDAQCmdComponents(server));
        System.out.println("stringHub: " + FindDAQCmdComponents.FindDAQCmdComponentsByType("stringHub", server));
        System.out.println("eventBuilder 1: " + FindDAQCmdComponents.FindDAQCmdComponent("eventBuilder", "1", server));
        System.out.println("connection of stringHub 3: " +
            FindDAQCmdComponents.FindRemoteDAQCmdComponentByName("stringHub", "cmd", 3, "", server));
    }
}
