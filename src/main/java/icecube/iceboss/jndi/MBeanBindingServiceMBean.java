/*
 * JBoss service interface with one read-write JndiName attribute, whose setter may throw
 * NamingException or InstantiationException.
 */
package icecube.iceboss.jndi;

/**
 * The management interface of MBeanBindingService.
 */
public interface MBeanBindingServiceMBean
        extends org.jboss.system.ServiceMBean {

    String getJndiName();

    void setJndiName(String argJndiName)
            throws javax.naming.NamingException, InstantiationException;

}
