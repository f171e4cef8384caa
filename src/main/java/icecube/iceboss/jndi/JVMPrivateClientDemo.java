/*
 * Makes the inherited object lookup public so it can be called directly.
 */
package icecube.iceboss.jndi;

public class JVMPrivateClientDemo
        extends JVMPrivateClient implements JVMPrivateClientDemoMBean {

    public Object getObject() {
        return super.getObject();
    }

}
