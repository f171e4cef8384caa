/*
 * JBoss service interface whose one attribute, Mappings, is read and written as a DOM element.
 */
package icecube.iceboss.jndi;

/**
 * The management interface of ContextToContextMapper.
 */
public interface ContextToContextMapperMBean
        extends org.jboss.system.ServiceMBean {

    org.w3c.dom.Element getMappings();

    void setMappings(org.w3c.dom.Element newValue);

}
