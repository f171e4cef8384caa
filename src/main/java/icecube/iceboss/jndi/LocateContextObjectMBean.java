/*
 * JBoss service interface with a read-write JndiName attribute and a read-only Object attribute.
 */
package icecube.iceboss.jndi;

/**
 * The management interface of LocateContextObject.
 */
public interface LocateContextObjectMBean
        extends org.jboss.system.ServiceMBean {

    String getJndiName();

    void setJndiName(String argJndiName);

    Object getObject();

}
