/*
 * Binds one object, supplied by a Strategy, into the Strategy's naming context under a
 * configurable JNDI name, and removes it again. The owning service calls rebind on start and
 * unbind on stop, and setJndiName moves an existing binding. The bound flag stops repeated rebind
 * or unbind calls from acting twice. Binding goes through JBoss's NonSerializableFactory, so the
 * object need not be serializable.
 */
package icecube.iceboss.jndi;

import javax.naming.Context;
import javax.naming.NamingException;

import org.jboss.naming.NonSerializableFactory;
import org.jboss.system.ServiceMBeanSupport;

public class BindingSupport
        extends ServiceMBeanSupport {

    /**
     * True once rebind has bound the object, until an unbind succeeds; a failed unbind leaves it
     * true.
     */
    private boolean bound;
    private String jndiName;
    private Strategy strategy;

    public BindingSupport(final Strategy argStrategy) {

        strategy = argStrategy;
    }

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
        return jndiName;
    }

    public void rebind()
            throws NamingException, InstantiationException {
        rebind(jndiName);
    }

    /*
     * Helper methods =================================================================================================
     */

    private void rebind(final String argJndiName)
            throws NamingException, InstantiationException {
        // The guard tests the stored field, not the argument. As a result, setJndiName binds under
        // a new name only when a name was already set; a first name is bound later by rebind().
        if (bound || (null == jndiName)) {
            return;
        }

        final Context ctx = strategy.getTargetContext();
        NonSerializableFactory.rebind(ctx, argJndiName, strategy.getObject());
        bound = true;
    }

    public void setJndiName(final String argJndiName)
            throws NamingException, InstantiationException {
        unbind();
        rebind(argJndiName);
        this.jndiName = argJndiName;
    }

    public void unbind() {
        if (!bound || (null == jndiName)) {
            return;
        }

        try {
            final Context ctx = strategy.getTargetContext();
            ctx.unbind(jndiName);
            // The factory keeps its own entry under the name, so that entry is removed as well as
            // the context binding. On a NamingException the trace is printed and bound stays set.
            NonSerializableFactory.unbind(jndiName);
            bound = false;
        } catch (final NamingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Supplies what to bind and where; getObject is called on every successful rebind.
     */
    public interface Strategy {
        public Object getObject()
                throws InstantiationException;

        public Context getTargetContext()
                throws NamingException;
    }

}
