package icecube.iceboss.jndi;

/**
 * The management interface of JVMPrivateClientDemo.
 */
public interface JVMPrivateClientDemoMBean
        extends JVMPrivateClientMBean {

    Object getObject();

}
