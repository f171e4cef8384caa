/*
 * Stores one StringProcConnection entity through its remote home in an embedded EJB container,
 * then reads it back by primary key and prints its fields, and finally looks up a key that was
 * never created. The home comes from a JNDI lookup on a context built with the container's local
 * context factory.
 */
import icecube.daq.common.StringProcConnectionHomeRemote;
import icecube.daq.common.StringProcConnectionRemote;

import java.util.Properties;

import javax.ejb.FinderException;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Example: the StringProcConnection entity bean (META-INF/ejb-jar.xml) in an embedded EJB
 * container (OpenEJB, with its in-memory database).
 * Run with: java -cp "target/classes:$(cat target/ejb-classpath.txt)" examples/EjbExample.java
 */
public class EjbExample
{
    public static void main(String[] args) throws Exception
    {
        Properties p = new Properties();
        p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
        // Beans are deployed from class-path entries matching this pattern, which picks up the
        // classes under target/classes.
        p.put("openejb.deployments.classpath.include", ".*/target/classes/?");
        Context ctx = new InitialContext(p);
        StringProcConnectionHomeRemote home =
            (StringProcConnectionHomeRemote) ctx.lookup("StringProcConnectionRemoteHome");

        // The setters below write to the entity created with key 1, and the finder on key 1 then
        // returns those values.
        StringProcConnectionRemote connection = home.create(new Integer(1));
        connection.setName("string 1");
        connection.setTriggerIP("localhost");
        connection.setTriggerPort(9001);
        connection.setDataManagerIP("localhost");
        connection.setDataManagerPort(9002);
        connection.setDomSet0(3);

        StringProcConnectionRemote found = home.findByPrimaryKey(new Integer(1));
        System.out.println("connection " + found.getPrimaryKey() + ": " + found.getName() +
                           ", trigger " + found.getTriggerIP() + ":" + found.getTriggerPort() +
                           ", data manager " + found.getDataManagerIP() + ":" +
                           found.getDataManagerPort() + ", DOM set 0: " + found.getDomSet0());
        // A FinderException from the lookup of key 2 is caught and printed instead of ending the
        // run.
        try {
            home.findByPrimaryKey(new Integer(2));
        } catch (FinderException e) {
            System.out.println("connection 2: " + e);
        }
    }
}
