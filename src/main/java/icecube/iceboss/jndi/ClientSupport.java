/*
 * Reads a JNDI name from an attribute of another MBean and looks that name up in a naming context.
 * The Strategy supplies the MBean server, service name, attribute name and context. Both steps run
 * afresh on each call, and failures yield null rather than an exception.
 */
package icecube.iceboss.jndi;

public class ClientSupport {

    private Strategy strategy;

    public ClientSupport(final Strategy argStrategy) {
        strategy = argStrategy;
    }

    /*
     * Public methods =================================================================================================
     */

    public String getJndiName() {
        try {
            final javax.management.MBeanServerConnection server = strategy.getServer();
            // The listed JMX and I/O exceptions all map to null; a non-String attribute value
            // still throws ClassCastException.
            return (String) server.getAttribute(strategy.getBindingService(), strategy.getAttributeName());
        } catch (final javax.management.MBeanException mbe) {
            return null;
        } catch (final javax.management.AttributeNotFoundException anfe) {
            return null;
        } catch (final javax.management.InstanceNotFoundException infe) {
            return null;
        } catch (final javax.management.ReflectionException re) {
            return null;
        } catch (final java.io.IOException ioe) {
            return null;
        }
    }

    public Object getObject() {
        final String argJndiName = getJndiName();
        // Null means the name could not be read, so no lookup is tried.
        if (null == argJndiName) {
            return null;
        }

        try {
            final javax.naming.Context ctx = strategy.getTargetContext();
            return ctx.lookup(argJndiName);
        } catch (final javax.naming.NamingException ne) {
            return null;
        }
    }

    public interface Strategy {
        public String getAttributeName();

        public javax.management.ObjectName getBindingService();

        public javax.management.MBeanServer getServer();

        public javax.naming.Context getTargetContext()
                throws javax.naming.NamingException;
    }

}
