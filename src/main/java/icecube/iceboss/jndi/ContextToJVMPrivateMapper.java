/*
 * Works like ContextToContextMapper but binds its links, and creates subcontexts, under the java:
 * context found through a new InitialContext.
 */
package icecube.iceboss.jndi;

import javax.naming.Context;

public class ContextToJVMPrivateMapper
        extends ContextToContextMapper {

    /*
     * Overridden methods =================================================================================================
     */

    protected javax.naming.Context getTargetContext()
            throws javax.naming.NamingException {
        final Context root = new javax.naming.InitialContext();
        return (javax.naming.Context) root.lookup("java:");
    }
}
