/*
 * Looks up an object by a configured JNDI name in its target context, which is the initial context
 * by default.
 */
package icecube.iceboss.jndi;

import org.jboss.system.ServiceMBeanSupport;

public class LocateContextObject
        extends ServiceMBeanSupport implements LocateContextObjectMBean {

    private String jndiName;

    /*
     * Overridden methods =============================================================================================
     */

    protected void createService()
            throws Exception {
        super.createService();
        icecube.icebucket.logging.Tracking.logVersions(this.log, this.getClass());
    }

    /*
     * Public methods =================================================================================================
     */

    public String getJndiName() {
        return jndiName;
    }

    /**
     * Returns null when no name is set or the lookup throws a NamingException; the lookup runs
     * again on every call.
     */
    public Object getObject() {
        final String argJndiName = getJndiName();
        if (null == argJndiName) {
            return null;
        }

        try {
            final javax.naming.Context ctx = getTargetContext();
            return ctx.lookup(argJndiName);
        } catch (final javax.naming.NamingException ne) {
            return null;
        }
    }

    /**
     * Subclasses override this to search another context; a new InitialContext is made per call.
     */
    public javax.naming.Context getTargetContext()
            throws javax.naming.NamingException {
        return new javax.naming.InitialContext();
    }

    public void setJndiName(final String argJndiName) {
        // Only stores the name; nothing is looked up until getObject.
        jndiName = argJndiName;
    }

}
