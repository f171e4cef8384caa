/*
 * Reports and fetches an object bound by another service. It reads the JNDI name from a configured
 * attribute of a configured MBean and looks it up under the java: context. A ClientSupport does
 * the work, and its inner strategy reads this service's fields on every call, so changes take
 * effect at the next lookup.
 */
package icecube.iceboss.jndi;

public class JVMPrivateClient
        extends org.jboss.system.ServiceMBeanSupport implements JVMPrivateClientMBean {

    private String jndiAttributeName;
    private javax.management.ObjectName jndiBindingService;
    /**
     * The strategy is an inner class, so it reads the fields of this instance.
     */
    private ClientSupport support =
            new ClientSupport(new JndiStrategy());

    /*
     * Overridden methods =================================================================================================
     */

    protected void createService()
            throws Exception {
        super.createService();
        icecube.icebucket.logging.Tracking.logVersions(this.log, this.getClass());
    }

    /*
     * Public methods =================================================================================================
     */

    public String getJndiAttributeName() {
        return jndiAttributeName;
    }

    public javax.management.ObjectName getJndiBindingService() {
        return jndiBindingService;
    }

    /**
     * Returns null if the MBean or attribute cannot be read.
     */
    public String getJndiName() {
        return support.getJndiName();
    }

    protected Object getObject() {
        return support.getObject();
    }

    public void setJndiAttributeName(final String argJndiAttributeName) {
        jndiAttributeName = argJndiAttributeName;
    }

    public void setJndiBindingService(final javax.management.ObjectName argJndiBindingService) {
        jndiBindingService = argJndiBindingService;
    }

    /*
     * Inner classes ==================================================================================================
     */

    private class JndiStrategy
            implements ClientSupport.Strategy {

        public String getAttributeName() {
            return getJndiAttributeName();
        }

        public javax.management.ObjectName getBindingService() {
            return getJndiBindingService();
        }

        /**
         * Uses the enclosing service's MBean server.
         */
        public javax.management.MBeanServer getServer() {
            return JVMPrivateClient.this.getServer();
        }

        public javax.naming.Context getTargetContext()
                throws javax.naming.NamingException {
            // Obtains a fresh java: context for each lookup.
            final javax.naming.Context root = new javax.naming.InitialContext();
            return (javax.naming.Context) root.lookup("java:");
        }
    }

}
