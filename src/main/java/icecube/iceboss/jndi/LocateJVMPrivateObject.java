/*
 * Looks up the configured name under the java: context of a new InitialContext instead of its
 * root.
 */
package icecube.iceboss.jndi;

public class LocateJVMPrivateObject
        extends LocateContextObject {

    public javax.naming.Context getTargetContext()
            throws javax.naming.NamingException {
        final javax.naming.Context root = new javax.naming.InitialContext();
        return (javax.naming.Context) root.lookup("java:");
    }
}
