/*
 * Deploys the iceboss naming services and the channels message services as MBeans on a private
 * MBeanServer, then checks through a JNDI InitialContext what each one binds, maps or finds. The
 * deploy helper registers a class by name, sets its attributes from name/value pairs and drives
 * the create and start steps through jbossInternalLifecycle. It records each service newest first,
 * so stopAll stops them in reverse order of deployment. Each test deploys its services, asserts on
 * lookups and MBean attributes, then stops everything; the binding and mapping tests then assert
 * that every name they made is gone.
 */
package icecube.iceboss.jndi.test;

import icecube.daq.common.channels.PipeChannelLocatorFactory;
import icecube.iceboss.jndi.JVMPrivateBoundMBean;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Element;

/**
 * The iceboss services and the channels message services on the JDK's MBeanServer and the
 * naming stand-in, deployed as a JBoss service descriptor would deploy them.
 */
public class JndiServicesTest extends TestCase
{
    /**
     * Package prefix joined to a simple class name to give the service class that deploy loads by
     * reflection.
     */
    private static final String JNDI = "icecube.iceboss.jndi.";
    /**
     * Passed to the object-binding services as ClassName; the tests check that lookups return
     * instances of this class.
     */
    private static final String PIPES = "icecube.daq.common.channels.PipeChannelLocatorFactory";

    /**
     * A new MBeanServer for each test instance rather than the platform server, so registrations
     * made by one test method do not meet another's.
     */
    private final MBeanServer server = MBeanServerFactory.newMBeanServer();
    /**
     * ObjectNames in reverse deployment order, because deploy inserts each one at the front.
     */
    private final List deployed = new ArrayList();
    private Context ctx;

    protected void setUp() throws Exception
    {
        ctx = new InitialContext();
    }

    /** Registers a service, sets its attributes, and creates and starts it, as JBoss does. */
    private ObjectName deploy(String name, String code, Object[] attributes) throws Exception
    {
        // Every service is named in the test domain by its short name, so deploying two services
        // under the same name makes registerMBean throw.
        ObjectName objectName = new ObjectName("test:service=" + name);
        server.registerMBean(Class.forName(code).newInstance(), objectName);
        // The attributes array alternates name and value, e.g. {"JndiName", "b1"} sets JndiName to
        // "b1"; an odd length fails on the missing value. All attributes are set before create and
        // start, so each service starts with its configuration in place.
        for (int i = 0; i < attributes.length; i += 2) {
            server.setAttribute(objectName, new Attribute((String) attributes[i], attributes[i + 1]));
        }
        lifecycle(objectName, "create");
        lifecycle(objectName, "start");
        // Inserted at index 0 so that stopAll, walking from the front, stops the last deployed
        // service first, e.g. the mappers before the object they map.
        deployed.add(0, objectName);
        return objectName;
    }

    /**
     * Invokes the lifecycle operation with a single String step: "create" and "start" from deploy,
     * "stop" from stopAll.
     */
    private void lifecycle(ObjectName service, String step) throws Exception
    {
        server.invoke(service, "jbossInternalLifecycle", new Object[] {step},
                      new String[] {"java.lang.String"});
    }

    private void stopAll() throws Exception
    {
        // Only stop is sent: services are neither destroyed nor unregistered, and a stop that
        // throws leaves the services after it still running.
        for (int i = 0; i < deployed.size(); i++) {
            lifecycle((ObjectName) deployed.get(i), "stop");
        }
    }

    /**
     * Passes only when the lookup throws NameNotFoundException; any other naming exception
     * propagates and the test ends in an error.
     */
    private void assertUnbound(String name) throws Exception
    {
        try {
            ctx.lookup(name);
            fail(name + " is still bound");
        } catch (NameNotFoundException e) {
            // expected
        }
    }

    /**
     * Parses the text as UTF-8 and returns the root element, which is the form the tests pass as
     * the Mappings attribute.
     */
    private static Element xml(String text) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(text.getBytes("UTF-8"))).getDocumentElement();
    }

    public void testBindingServices() throws Exception
    {
        deploy("bindMBean", JNDI + "MBeanBindingService", new Object[] {"JndiName", "b1"});
        deploy("bindPrivateMBean", JNDI + "JVMPrivateBoundMBean", new Object[] {"JndiName", "b2"});
        deploy("bindObject", JNDI + "ObjectBindingService",
               new Object[] {"ClassName", PIPES, "JndiName", "b3"});
        deploy("bindPrivateObject", JNDI + "JVMPrivateBoundObject",
               new Object[] {"ClassName", PIPES, "JndiName", "b4"});
        // Looking up the plain binding service's name returns the service object itself, checked
        // by its class's simple name.
        assertEquals("MBeanBindingService", ctx.lookup("b1").getClass().getSimpleName());
        // The private variant binds only under the java: prefix, so the bare name b2 must not
        // resolve.
        assertTrue(ctx.lookup("java:b2") instanceof JVMPrivateBoundMBean);
        assertUnbound("b2");
        assertTrue(ctx.lookup("b3") instanceof PipeChannelLocatorFactory);
        assertTrue(ctx.lookup("java:b4") instanceof PipeChannelLocatorFactory);
        // Each object-binding service creates its own instance of the class, so b3 and java:b4 are
        // different objects.
        assertNotSame(ctx.lookup("b3"), ctx.lookup("java:b4"));
        stopAll();
        assertUnbound("b1");
        assertUnbound("java:b2");
        assertUnbound("b3");
        assertUnbound("java:b4");
    }

    public void testMappers() throws Exception
    {
        deploy("mapObject", JNDI + "ObjectBindingService",
               new Object[] {"ClassName", PIPES, "JndiName", "m0"});
        Object object = ctx.lookup("m0");
        // Each mapper reads a name bound by a service deployed before it. m0 is mapped to m1/a/x,
        // and the private mapper maps base m1/a to java:m2 and maps x under it. The external
        // mappers resolve a/x against the context located at m1, giving m3/y and java:m4.
        deploy("mapContext", JNDI + "ContextToContextMapper", new Object[] {"Mappings", xml(
            "<mappings><mapping><from-name>m0</from-name><to-name>m1/a/x</to-name></mapping></mappings>")});
        deploy("mapPrivate", JNDI + "ContextToJVMPrivateMapper", new Object[] {"Mappings", xml(
            "<mappings><base><from>m1/a</from><to>m2</to></base>"
            + "<mapping><from-name>x</from-name></mapping></mappings>")});
        ObjectName origin = deploy("origin", JNDI + "LocateContextObject", new Object[] {"JndiName", "m1"});
        deploy("mapExternal", JNDI + "ExternalToContextMapper", new Object[] {
            "ExternalContextService", origin, "Mappings",
            xml("<mappings><mapping><from-name>a/x</from-name><to-name>m3/y</to-name></mapping></mappings>")});
        deploy("mapExternalPrivate", JNDI + "ExternalToJVMPrivateMapper", new Object[] {
            "ExternalContextService", origin, "Mappings",
            xml("<mappings><mapping><from-name>a/x</from-name><to-name>m4</to-name></mapping></mappings>")});
        // All four names lead to the single object bound at m0, not to copies of it.
        assertSame(object, ctx.lookup("m1/a/x"));
        assertSame(object, ctx.lookup("java:m2/x"));
        assertSame(object, ctx.lookup("m3/y"));
        assertSame(object, ctx.lookup("java:m4"));
        stopAll();
        // Stopping removes the whole path, so even the parent name m1 is unbound.
        assertUnbound("m1");
        assertUnbound("java:m2");
        assertUnbound("m3");
        assertUnbound("java:m4");
    }

    public void testLookups() throws Exception
    {
        ObjectName binding = deploy("lookObject", JNDI + "JVMPrivateBoundObject",
                                    new Object[] {"ClassName", PIPES, "JndiName", "l1"});
        deploy("lookMBean", JNDI + "MBeanBindingService", new Object[] {"JndiName", "l2"});
        ObjectName locatePrivate = deploy("locatePrivate", JNDI + "LocateJVMPrivateObject",
                                          new Object[] {"JndiName", "l1"});
        ObjectName locate = deploy("locate", JNDI + "LocateContextObject", new Object[] {"JndiName", "l2"});
        // The client is given the binding service and the name of the attribute to read, so it
        // learns the name l1 from that MBean rather than being configured with it.
        ObjectName client = deploy("client", JNDI + "JVMPrivateClientDemo",
            new Object[] {"JndiBindingService", binding, "JndiAttributeName", "JndiName"});
        Object factory = ctx.lookup("java:l1");
        // The locator is configured with "l1", without the java: prefix, yet the test expects it
        // to return the object bound at java:l1.
        assertSame(factory, server.getAttribute(locatePrivate, "Object"));
        assertSame(ctx.lookup("l2"), server.getAttribute(locate, "Object"));
        assertEquals("l1", server.getAttribute(client, "JndiName"));
        assertSame(factory, server.getAttribute(client, "Object"));
        // Pointing the locator at an unbound name is expected to give a null Object, not an
        // exception.
        server.setAttribute(locate, new Attribute("JndiName", "nothing"));
        assertNull(server.getAttribute(locate, "Object"));
        stopAll();
    }

    public void testMessagesOverBoundPipes() throws Exception
    {
        ObjectName binding = deploy("pipes", JNDI + "JVMPrivateBoundObject",
                                    new Object[] {"ClassName", PIPES, "JndiName", "channels"});
        String services = "icecube.daq.common.channels.services.";
        // The writer and reader mirror each other's near and far type and id (A 1 to B 2, and
        // back). Both reach the pipes factory through the binding service's JndiName attribute.
        ObjectName writer = deploy("writer", services + "MessageWriter", new Object[] {
            "JndiBindingService", binding, "JndiAttributeName", "JndiName",
            "NearType", "A", "NearId", new Integer(1), "FarType", "B", "FarId", new Integer(2),
            "Content", "text"});
        ObjectName reader = deploy("reader", services + "MessageReader", new Object[] {
            "JndiBindingService", binding, "JndiAttributeName", "JndiName",
            "NearType", "B", "NearId", new Integer(2), "FarType", "A", "FarId", new Integer(1),
            "Content", "text"});
        // Both ends connect before anything is written; the test then expects the reader to report
        // Connected.
        server.invoke(writer, "connect", null, null);
        server.invoke(reader, "connect", null, null);
        assertEquals(Boolean.TRUE, server.getAttribute(reader, "Connected"));
        String[] string = {"java.lang.String"};
        server.invoke(writer, "writeMessage", new Object[] {"hello"}, string);
        server.invoke(writer, "writeMessage", new Object[] {"world"}, string);
        // Messages arrive in the order they were written, each followed by a carriage return.
        assertEquals("hello\rworld\r", server.invoke(reader, "listMessages", null, null));
        stopAll();
    }
}
