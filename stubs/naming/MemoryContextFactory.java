/*
 * Stand-in for the JBoss naming service with its java: context, so that the iceboss services
 * run outside JBoss. An InitialContextFactory over two in-memory contexts of xbean-naming
 * (org.apache.xbean:xbean-naming), the global one and java:, each one per JVM. Names are split
 * on "/"; a LinkRef that a lookup meets is followed from the initial context, as JBoss does;
 * References are resolved by xbean-naming through javax.naming.spi.NamingManager. Select it with
 * java.naming.factory.initial=MemoryContextFactory (the tests' jndi.properties does).
 */
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.xbean.naming.context.WritableContext;

/**
 * Creates its two in-memory contexts on the first call and keeps them in static fields, so every
 * initial context in the JVM shares the same bindings until the class is unloaded; no code here
 * clears them, and the environment is only copied, so a provider URL in it is ignored rather than
 * used to reach a naming server as in JBoss.
 */
public class MemoryContextFactory
    implements InitialContextFactory
{
    private static final String JAVA = "java:";
    private static Context global;
    private static Context java;

    public synchronized Context getInitialContext(Hashtable environment)
        throws NamingException
    {
        if (global == null) {
            global = new WritableContext();
            java = new WritableContext();
        }
        return new MemoryContext(global, environment);
    }

    /** A context that routes java: names, follows LinkRefs and wraps the subcontexts it hands out. */
    private static final class MemoryContext
        implements Context
    {
        private final Context delegate;
        private final Hashtable environment;

        MemoryContext(Context delegate, Hashtable environment)
        {
            this.delegate = delegate;
            this.environment = environment == null ? new Hashtable() : (Hashtable) environment.clone();
        }

        /** The context a name is meant for: java: names go to the java: context. */
        private Context target(String name)
        {
            return name.startsWith(JAVA) ? java : delegate;
        }

        private static String local(String name)
        {
            return name.startsWith(JAVA) ? name.substring(JAVA.length()) : name;
        }

        private Object wrap(Object o)
        {
            return o instanceof Context ? new MemoryContext((Context) o, environment) : o;
        }

        public Object lookup(String name) throws NamingException
        {
            Context ctx = target(name);
            String local = local(name);
            if (local.length() == 0) {
                return new MemoryContext(ctx, environment);
            }
            Object o = ctx.lookupLink(local);
            if (o instanceof LinkRef) {
                return new InitialContext(environment).lookup(((LinkRef) o).getLinkName());
            }
            return wrap(ctx.lookup(local));
        }

        public Object lookup(Name name) throws NamingException
        {
            return lookup(name.toString());
        }

        public void bind(String name, Object obj) throws NamingException
        {
            target(name).bind(local(name), obj);
        }

        public void bind(Name name, Object obj) throws NamingException
        {
            bind(name.toString(), obj);
        }

        public void rebind(String name, Object obj) throws NamingException
        {
            target(name).rebind(local(name), obj);
        }

        public void rebind(Name name, Object obj) throws NamingException
        {
            rebind(name.toString(), obj);
        }

        public void unbind(String name) throws NamingException
        {
            target(name).unbind(local(name));
        }

        public void unbind(Name name) throws NamingException
        {
            unbind(name.toString());
        }

        public void rename(String oldName, String newName) throws NamingException
        {
            target(oldName).rename(local(oldName), local(newName));
        }

        public void rename(Name oldName, Name newName) throws NamingException
        {
            rename(oldName.toString(), newName.toString());
        }

        /**
         * list and listBindings return the xbean-naming enumeration unchanged, so contexts found
         * through them are not wrapped and, unlike those from lookup, do not route java: names or
         * follow LinkRefs.
         */
        public NamingEnumeration list(String name) throws NamingException
        {
            return target(name).list(local(name));
        }

        public NamingEnumeration list(Name name) throws NamingException
        {
            return list(name.toString());
        }

        public NamingEnumeration listBindings(String name) throws NamingException
        {
            return target(name).listBindings(local(name));
        }

        public NamingEnumeration listBindings(Name name) throws NamingException
        {
            return listBindings(name.toString());
        }

        public void destroySubcontext(String name) throws NamingException
        {
            target(name).destroySubcontext(local(name));
        }

        public void destroySubcontext(Name name) throws NamingException
        {
            destroySubcontext(name.toString());
        }

        public Context createSubcontext(String name) throws NamingException
        {
            return new MemoryContext(target(name).createSubcontext(local(name)), environment);
        }

        public Context createSubcontext(Name name) throws NamingException
        {
            return createSubcontext(name.toString());
        }

        public Object lookupLink(String name) throws NamingException
        {
            return wrap(target(name).lookupLink(local(name)));
        }

        public Object lookupLink(Name name) throws NamingException
        {
            return lookupLink(name.toString());
        }

        public NameParser getNameParser(String name) throws NamingException
        {
            return delegate.getNameParser("");
        }

        public NameParser getNameParser(Name name) throws NamingException
        {
            return delegate.getNameParser("");
        }

        public Name composeName(Name name, Name prefix) throws NamingException
        {
            return delegate.composeName(name, prefix);
        }

        public String composeName(String name, String prefix) throws NamingException
        {
            return delegate.composeName(name, prefix);
        }

        public Object addToEnvironment(String propName, Object propVal)
        {
            return environment.put(propName, propVal);
        }

        public Object removeFromEnvironment(String propName)
        {
            return environment.remove(propName);
        }

        public Hashtable getEnvironment()
        {
            return (Hashtable) environment.clone();
        }

        public void close()
        {
        }

        public String getNameInNamespace() throws NamingException
        {
            return delegate.getNameInNamespace();
        }
    }
}
