/*
 * JBoss service interface with read-write JndiAttributeName and JndiBindingService attributes, the
 * latter a JMX ObjectName, and a read-only JndiName.
 */
package icecube.iceboss.jndi;

/**
 * The management interface of JVMPrivateClient.
 */
public interface JVMPrivateClientMBean
        extends org.jboss.system.ServiceMBean {

    String getJndiAttributeName();

    void setJndiAttributeName(String argJndiAttributeName);

    javax.management.ObjectName getJndiBindingService();

    void setJndiBindingService(javax.management.ObjectName argJndiBindingService);

    String getJndiName();

}
