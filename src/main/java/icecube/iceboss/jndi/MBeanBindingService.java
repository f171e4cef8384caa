/*
 * Binds this service itself into a naming context under its JndiName attribute, acting as its own
 * BindingSupport.Strategy. The binding is made when the service starts, removed when it stops, and
 * moved when the name changes while bound.
 */
package icecube.iceboss.jndi;

import javax.naming.NamingException;

import org.jboss.system.ServiceMBeanSupport;

public class MBeanBindingService
        extends ServiceMBeanSupport
        implements BindingSupport.Strategy, MBeanBindingServiceMBean {

    /**
     * Receives this during field initialization; BindingSupport only stores the reference at that
     * point.
     */
    private BindingSupport support =
            new BindingSupport(this);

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

    public String getJndiName() {
        return support.getJndiName();
    }

    /* BindingSupport.Strategy methods ================================================================================== */

    public Object getObject()
            throws InstantiationException {
        // The object bound is this service instance.
        return this;
    }

    public javax.naming.Context getTargetContext()
            throws NamingException {
        // The default target is the initial context; subclasses may return a subcontext.
        return new javax.naming.InitialContext();
    }

    /*
     * Public methods =================================================================================================
     */

    public void setJndiName(final String argJndiName)
            throws NamingException, InstantiationException {
        // Unbinds any current binding before the name is changed.
        support.setJndiName(argJndiName);
    }

    /* Lifecycle callbacks ============================================================================================== */

    /*
     * Overridden methods =================================================================================================
     */

    protected void startService()
            throws Exception {
        super.startService();
        // Binds only after the superclass start succeeded, and only if a name is set.
        support.rebind();
    }

    protected void stopService()
            throws Exception {
        // Unbinds before the superclass stops.
        support.unbind();
        super.stopService();
    }

}
