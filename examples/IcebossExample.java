/*
 * Deploys a chain of JNDI binding, mapping and lookup services, and then a
 * MessageWriter/MessageReader pair, as MBeans on a private MBeanServer. It prints what each name
 * resolves to, passes two messages and then stops everything. Every service goes through deploy(),
 * which registers it, sets its attributes, drives it through the create and start steps with
 * lifecycle(), and records it in deployed. Later services are given the ObjectNames of earlier
 * ones, so the deployment order matters. The mapping tables are taken from examples/mappings.xml
 * by mappings().
 */
import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Example: the iceboss JNDI services and the channels MessageReader/MessageWriter, deployed on the
 * JDK's MBeanServer and the naming stand-in (stubs/naming) as a JBoss service descriptor would
 * deploy them: each is registered, given its attributes (the Mappings from
 * examples/mappings.xml), created and started through the calls JBoss's service controller
 * makes; all are stopped at the end.
 * Run with: java -cp "$CP:target/test-classes:$(cat target/test-classpath.txt)" examples/IcebossExample.java
 */
public class IcebossExample
{
    /**
     * A new server separate from the platform one, so only these services are on it.
     */
    static MBeanServer server = MBeanServerFactory.newMBeanServer();
    /**
     * ObjectNames of started services, newest first because deploy() inserts at index 0; walking
     * the list front to back stops the services in the reverse of their deployment order.
     */
    static List deployed = new ArrayList();

    /**
     * attributes holds name/value pairs at even and odd indexes; for example, {"JndiName",
     * "pipes"} sets attribute JndiName to "pipes", and an odd length fails at attributes[i + 1].
     * All attributes are set before create and start, so a service starts fully configured. The
     * class needs a public no-argument constructor for newInstance().
     */
    static ObjectName deploy(String name, String code, Object[] attributes) throws Exception
    {
        ObjectName objectName = new ObjectName("iceboss:service=" + name);
        server.registerMBean(Class.forName(code).newInstance(), objectName);
        for (int i = 0; i < attributes.length; i += 2) {
            server.setAttribute(objectName, new Attribute((String) attributes[i], attributes[i + 1]));
        }
        lifecycle(objectName, "create");
        lifecycle(objectName, "start");
        deployed.add(0, objectName);
        return objectName;
    }

    /** What JBoss's service controller calls on a service for each step of its life. */
    static void lifecycle(ObjectName service, String step) throws Exception
    {
        // The step name is the single String argument; this example passes "create", "start" and
        // "stop".
        server.invoke(service, "jbossInternalLifecycle", new Object[] {step},
                      new String[] {"java.lang.String"});
    }

    static Element mappings(Element services, String service)
    {
        // Takes the first element named after the mapper anywhere under the root, then the first
        // mappings element inside it; a missing mapper element makes item(0) null and the next
        // call throws NullPointerException, while a missing mappings element returns null.
        Element mapper = (Element) services.getElementsByTagName(service).item(0);
        return (Element) mapper.getElementsByTagName("mappings").item(0);
    }

    public static void main(String[] args) throws Exception
    {
        icecube.icebucket.logging.LoggingConsumer.installDefault();
        Element services = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse("examples/mappings.xml").getDocumentElement();
        String pipes = "icecube.daq.common.channels.PipeChannelLocatorFactory";
        String jndi = "icecube.iceboss.jndi.";

        // Both services bind the pipe locator factory by class name, one under the plain name
        // "pipes" and the other under "locator", which is looked up below as java:locator. The
        // second ObjectName is kept for the services that are pointed at it.
        deploy("ObjectBinding", jndi + "ObjectBindingService",
               new Object[] {"ClassName", pipes, "JndiName", "pipes"});
        ObjectName locator = deploy("JVMPrivateObject", jndi + "JVMPrivateBoundObject",
               new Object[] {"ClassName", pipes, "JndiName", "locator"});
        deploy("MBeanBinding", jndi + "MBeanBindingService", new Object[] {"JndiName", "binder"});
        deploy("JVMPrivateMBean", jndi + "JVMPrivateBoundMBean", new Object[] {"JndiName", "self"});
        for (String mapper : new String[] {"ContextToContextMapper", "ContextToJVMPrivateMapper"}) {
            deploy(mapper, jndi + mapper, new Object[] {"Mappings", mappings(services, mapper)});
        }
        // The aliases service is deployed before the two external mappers because they receive its
        // ObjectName as ExternalContextService.
        ObjectName aliases = deploy("LocateAliases", jndi + "LocateContextObject",
               new Object[] {"JndiName", "aliases"});
        for (String mapper : new String[] {"ExternalToContextMapper", "ExternalToJVMPrivateMapper"}) {
            deploy(mapper, jndi + mapper, new Object[] {"ExternalContextService", aliases,
                                                        "Mappings", mappings(services, mapper)});
        }
        ObjectName alias = deploy("LocateAlias", jndi + "LocateContextObject", new Object[] {"JndiName", "aliases/pipes"});
        ObjectName privateObject = deploy("LocatePrivate", jndi + "LocateJVMPrivateObject",
               new Object[] {"JndiName", "external/pipes"});
        // The demo is pointed at the locator service and told to use that service's JndiName
        // attribute.
        ObjectName client = deploy("ClientDemo", jndi + "JVMPrivateClientDemo",
               new Object[] {"JndiBindingService", locator, "JndiAttributeName", "JndiName"});

        InitialContext ctx = new InitialContext();
        System.out.println("pipes:                  " + ctx.lookup("pipes"));
        System.out.println("java:locator:           " + ctx.lookup("java:locator"));
        System.out.println("binder:                 " + ctx.lookup("binder"));
        System.out.println("java:self:              " + ctx.lookup("java:self"));
        // These two services are read through their Object attribute on the server rather than
        // through ctx.
        System.out.println("aliases/pipes:          " + server.getAttribute(alias, "Object"));
        System.out.println("java:shared/pipes:      " + ctx.lookup("java:shared/pipes"));
        System.out.println("external/binder:        " + ctx.lookup("external/binder"));
        System.out.println("java:external/pipes:    " + server.getAttribute(privateObject, "Object"));
        System.out.println("client demo:            " + server.getAttribute(client, "Object"));

        String channelServices = "icecube.daq.common.channels.services.";
        // The two ends mirror each other: Writer#1 sends "text" content to Reader#2, and Reader#2
        // reads it from Writer#1, both through the locator service.
        ObjectName writer = deploy("MessageWriter", channelServices + "MessageWriter", new Object[] {
            "JndiBindingService", locator, "JndiAttributeName", "JndiName",
            "NearType", "Writer", "NearId", 1, "FarType", "Reader", "FarId", 2, "Content", "text"});
        ObjectName reader = deploy("MessageReader", channelServices + "MessageReader", new Object[] {
            "JndiBindingService", locator, "JndiAttributeName", "JndiName",
            "NearType", "Reader", "NearId", 2, "FarType", "Writer", "FarId", 1, "Content", "text"});
        // Both sides connect before any writeMessage call.
        server.invoke(writer, "connect", null, null);
        server.invoke(reader, "connect", null, null);
        String[] string = {"java.lang.String"};
        server.invoke(writer, "writeMessage", new Object[] {"hello"}, string);
        server.invoke(writer, "writeMessage", new Object[] {"world"}, string);
        // Each carriage return in the listing is replaced by a space before printing.
        System.out.println("messages read:          " +
            ((String) server.invoke(reader, "listMessages", null, null)).replace('\r', ' '));

        // Goes newest first, so each service stops before the ones deployed ahead of it.
        for (int i = 0; i < deployed.size(); i++) {
            lifecycle((ObjectName) deployed.get(i), "stop");
        }
        // A NameNotFoundException here is caught and reported as the name being unbound.
        try {
            ctx.lookup("pipes");
        } catch (javax.naming.NameNotFoundException e) {
            System.out.println("after stop, pipes is unbound");
        }
    }
}
