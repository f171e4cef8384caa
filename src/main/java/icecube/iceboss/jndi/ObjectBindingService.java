/*
 * Binds a new instance of a configured class under its JndiName attribute, acting as its own
 * BindingSupport.Strategy. setClassName loads the class once and checks for a public no-argument
 * constructor. startService binds an instance, stopService unbinds it, and a name change moves the
 * binding.
 */
package icecube.iceboss.jndi;

import javax.naming.NamingException;

import org.jboss.system.ServiceMBeanSupport;

public class ObjectBindingService
        extends ServiceMBeanSupport
        implements BindingSupport.Strategy, ObjectBindingServiceMBean {
    /**
     * Empty parameter list used to find the no-argument constructor.
     */
    private static final Class[] NO_ARGS =
            new Class[0];

    private BindingSupport support =
            new BindingSupport(this);
    /**
     * Loaded once by setClassName and not replaced afterwards.
     */
    private Class clazz;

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

    public String getClassName() {
        return null == clazz ? null : clazz.getName();
    }

    public String getJndiName() {
        return support.getJndiName();
    }

    /* BindingSupport.Strategy methods ================================================================================== */

    public Object getObject()
            throws InstantiationException {
        // clazz must have been set by setClassName before the service binds.
        try {
            // Creates a fresh instance on every call, so each rebind binds a new object. An access
            // error is printed and fails the binding.
            return clazz.newInstance();
        } catch (final IllegalAccessException iae) {
            iae.printStackTrace();
            throw new InstantiationException(iae.toString());
        }
    }

    public javax.naming.Context getTargetContext()
            throws NamingException {
        // The default target is the initial context; JVMPrivateBoundObject narrows it to java:.
        return new javax.naming.InitialContext();
    }

    /*
     * Public methods =================================================================================================
     */

    public void setClassName(final String name)
            throws ClassNotFoundException, NoSuchMethodException {
        // The class can be set only once: the same name again is ignored, and a different one
        // throws IllegalArgumentException.
        if (null != clazz) {
            if (getClassName().equals(name)) {
                return;
            }
            throw new java.lang.IllegalArgumentException(
                    "Class is already set to " + getClassName() +
                    " and can not be changed.");
        }

        // Loaded with this class's own class loader. clazz is assigned before the constructor
        // check, so if that check throws NoSuchMethodException the class still stays set.
        clazz = this.getClass().getClassLoader().loadClass(name);

        // Verify the presence of a no-args constructor.
        clazz.getConstructor(NO_ARGS);
    }

    public void setJndiName(final String argJndiName)
            throws NamingException, InstantiationException {
        // Unbinds any current binding before the name changes.
        support.setJndiName(argJndiName);
    }

    /* Lifecycle callbacks ============================================================================================== */

    /*
     * Overridden methods =================================================================================================
     */

    protected void startService()
            throws Exception {
        super.startService();
        // Binds a freshly created instance when a name is set.
        support.rebind();
    }

    protected void stopService()
            throws Exception {
        // Unbinds before the superclass stops.
        support.unbind();
        super.stopService();
    }

}
