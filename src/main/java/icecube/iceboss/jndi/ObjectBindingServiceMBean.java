/*
 * JBoss service interface with read-write ClassName and JndiName attributes; setting ClassName may
 * throw ClassNotFoundException or NoSuchMethodException, and setting JndiName may throw
 * NamingException or InstantiationException.
 */
package icecube.iceboss.jndi;

/**
 * The management interface of ObjectBindingService.
 */
public interface ObjectBindingServiceMBean
        extends org.jboss.system.ServiceMBean {

    String getClassName();

    void setClassName(String name)
            throws ClassNotFoundException, NoSuchMethodException;

    String getJndiName();

    void setJndiName(String argJndiName)
            throws javax.naming.NamingException, InstantiationException;

}
