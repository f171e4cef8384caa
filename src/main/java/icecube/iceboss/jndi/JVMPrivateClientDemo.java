package icecube.iceboss.jndi;

public class JVMPrivateClientDemo
        extends JVMPrivateClient {

    public Object getObject() {
        // Widens getObject to public, so it can be called from outside subclasses.
        return super.getObject();
    }

}
