/*
 * Creates a StringProcConnection entity with key 7 in OpenEJB's embedded container, sets four
 * fields through its remote interface, then finds it again by key and checks every field and the
 * key read back.
 */
package icecube.daq.common.ejb.test;

import icecube.daq.common.StringProcConnectionHomeRemote;
import icecube.daq.common.StringProcConnectionRemote;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import junit.framework.TestCase;

/**
 * The StringProcConnection entity bean in an embedded EJB container.
 */
public class StringProcConnectionTest extends TestCase
{
    public void testCreateSetAndFind() throws Exception
    {
        Properties p = new Properties();
        p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
        // Restricts the classpath scan for deployable beans to entries ending in target/classes,
        // so the beans compiled from this project are the ones deployed.
        p.put("openejb.deployments.classpath.include", ".*/target/classes/?");
        Context ctx = new InitialContext(p);
        StringProcConnectionHomeRemote home = (StringProcConnectionHomeRemote)
            ctx.lookup("StringProcConnectionRemoteHome");
        StringProcConnectionRemote c = home.create(new Integer(7));
        c.setName("string 7");
        c.setTriggerIP("10.0.0.7");
        c.setTriggerPort(9000);
        c.setDomSet3(42);
        // A separate reference got by key, so the asserts check that the values set through c
        // reached the bean itself.
        StringProcConnectionRemote found = home.findByPrimaryKey(new Integer(7));
        assertEquals("string 7", found.getName());
        assertEquals("10.0.0.7", found.getTriggerIP());
        assertEquals(9000, found.getTriggerPort());
        assertEquals(42, found.getDomSet3());
        assertEquals(new Integer(7), found.getPrimaryKey());
    }
}
