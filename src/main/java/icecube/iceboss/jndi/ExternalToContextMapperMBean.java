/*
 * Adds an ExternalContextService attribute, held as a JMX ObjectName and both readable and
 * writable, to the inherited Mappings.
 */
package icecube.iceboss.jndi;

/**
 * The management interface of ExternalToContextMapper.
 */
public interface ExternalToContextMapperMBean
        extends ContextToContextMapperMBean {

    javax.management.ObjectName getExternalContextService();

    void setExternalContextService(javax.management.ObjectName objectName);

}
