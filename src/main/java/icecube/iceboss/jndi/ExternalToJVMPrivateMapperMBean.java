/*
 * Declares the same ExternalContextService ObjectName attribute as ExternalToContextMapperMBean,
 * on top of the inherited Mappings.
 */
package icecube.iceboss.jndi;

/**
 * The management interface of ExternalToJVMPrivateMapper.
 */
public interface ExternalToJVMPrivateMapperMBean
        extends ContextToContextMapperMBean {

    javax.management.ObjectName getExternalContextService();

    void setExternalContextService(javax.management.ObjectName objectName);

}
