/*
 * Binds the service MBean itself, as its parent does, but under the java: subcontext of the
 * parent's target context.
 */
package icecube.iceboss.jndi;

public class JVMPrivateBoundMBean
        extends MBeanBindingService {

    public javax.naming.Context getTargetContext()
            throws javax.naming.NamingException {
        final javax.naming.Context root = super.getTargetContext();
        return (javax.naming.Context) root.lookup("java:");
    }
}
