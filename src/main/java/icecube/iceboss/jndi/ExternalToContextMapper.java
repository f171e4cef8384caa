/*
 * Maps names as ContextToContextMapper does, but prefixes every link source with the JndiName
 * attribute of a configured MBean, so links point into that service's context.
 */
package icecube.iceboss.jndi;

import javax.management.ObjectName;

public class ExternalToContextMapper
        extends ContextToContextMapper implements ExternalToContextMapperMBean {
    /**
     * Name of the MBean whose JndiName attribute gives the origin prefix.
     */
    private ObjectName externalContextService;

    /*
     * Managed attributes =============================================================================================
     */

    public javax.management.ObjectName getExternalContextService() {
        return externalContextService;
    }

    /* To be over ridden methods ======================================================================================= */

    protected java.lang.String getOriginatingContext() {
        // Read on every install. Any failure, including an unset service name, is rethrown
        // unchecked and propagates out of startService and setMappings.
        try {
            return (java.lang.String) getServer().getAttribute(externalContextService, "JndiName");
        } catch (final java.lang.Exception e) {
            throw new java.lang.RuntimeException("Failed to find external context", e);
        }
    }

    public void setExternalContextService(final ObjectName objectName) {
        this.externalContextService = objectName;
    }

}
