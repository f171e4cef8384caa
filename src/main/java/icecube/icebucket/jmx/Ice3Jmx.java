/*
 * Static JMX helpers. registerXMbean wraps any object in the private XMBean, which reflects over
 * the object's class once, at construction, and answers every later getAttribute and invoke call
 * from the Method objects it cached then. resolveMBean does not search elsewhere: it only checks
 * that the given server holds a matching MBean and hands that server back.
 */
package icecube.icebucket.jmx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

/**
 * JMX helpers.
 */
public final class Ice3Jmx
{
    private Ice3Jmx()
    {
    }

    /**
     * Registers an object that has no MBean interface as a dynamic MBean: the public getters
     * declared by its class are its read-only attributes, its class's other public methods its
     * operations.
     */
    public static void registerXMbean(Object resource, ObjectName name, MBeanServer server)
        throws Exception
    {
        // The attribute and operation tables are built here, once, in the XMBean constructor, so
        // the MBeanInfo stays the same after registration.
        server.registerMBean(new XMBean(resource), name);
    }

    /**
     * The connection that holds an MBean of the name (matching the query, if any): the given
     * server when it is there.
     *
     * @exception InstanceNotFoundException if no such MBean is registered there.
     */
    public static MBeanServerConnection resolveMBean(MBeanServer server, ObjectName name,
                                                     QueryExp query)
        throws InstanceNotFoundException
    {
        // A pattern name may match several MBeans, and any one match is enough; a null query
        // matches by name alone, as in standard JMX.
        if (server.queryNames(name, query).isEmpty()) {
            throw new InstanceNotFoundException(name.toString());
        }
        return server;
    }

    /** A dynamic MBean on the public methods of an object's class. */
    private static final class XMBean
        implements DynamicMBean
    {
        private final Object resource;
        /**
         * Keyed by attribute name, which is the getter name without its "get" prefix: getCount
         * gives Count.
         */
        private final Map getters = new LinkedHashMap();
        /**
         * Every public instance method that is not a getter, searched in order by invoke.
         */
        private final List operations = new ArrayList();
        private final MBeanInfo info;

        private XMBean(Object resource)
            throws Exception
        {
            this.resource = resource;
            // getDeclaredMethods gives only methods the class declares itself, so public methods
            // inherited from superclasses, Object's included, are neither attributes nor
            // operations.
            Method[] methods = resource.getClass().getDeclaredMethods();
            List attributeInfo = new ArrayList();
            List operationInfo = new ArrayList();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                if (!Modifier.isPublic(m.getModifiers()) || Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                String name = m.getName();
                // Getter rule: no parameters, a non-void return, and at least one character after
                // "get"; so get(), getX(int) and isX() all become operations.
                if (m.getParameterTypes().length == 0 && m.getReturnType() != void.class &&
                    name.startsWith("get") && name.length() > 3) {
                    getters.put(name.substring(3), m);
                    // The method name serves as the description, and the null setter makes the
                    // attribute read-only; this constructor can throw IntrospectionException, one
                    // reason the constructor declares Exception.
                    attributeInfo.add(new MBeanAttributeInfo(name.substring(3), name, m, null));
                } else {
                    operations.add(m);
                    // The method name doubles as the description; JMX takes the operation's name,
                    // parameters and return type from the Method.
                    operationInfo.add(new MBeanOperationInfo(name, m));
                }
            }
            info = new MBeanInfo(resource.getClass().getName(), "Dynamic MBean of " +
                                 resource.getClass().getName(),
                                 (MBeanAttributeInfo[]) attributeInfo.toArray(new MBeanAttributeInfo[0]),
                                 new MBeanConstructorInfo[0],
                                 (MBeanOperationInfo[]) operationInfo.toArray(new MBeanOperationInfo[0]),
                                 new MBeanNotificationInfo[0]);
        }

        public Object getAttribute(String attribute)
            throws AttributeNotFoundException, MBeanException, ReflectionException
        {
            // Lookup is by exact, case-sensitive attribute name.
            Method getter = (Method) getters.get(attribute);
            if (getter == null) {
                throw new AttributeNotFoundException(attribute);
            }
            return call(getter, new Object[0]);
        }

        public void setAttribute(Attribute attribute)
            throws AttributeNotFoundException
        {
            // Every attribute is read-only, so any set is refused whatever its name.
            throw new AttributeNotFoundException("Read-only attribute " + attribute.getName());
        }

        public AttributeList getAttributes(String[] attributes)
        {
            AttributeList list = new AttributeList();
            for (int i = 0; i < attributes.length; i++) {
                try {
                    list.add(new Attribute(attributes[i], getAttribute(attributes[i])));
                } catch (Exception e) {
                    // left out of the list, as JMX has it
                }
            }
            return list;
        }

        public AttributeList setAttributes(AttributeList attributes)
        {
            // An empty list tells the caller that none of the attributes was set.
            return new AttributeList();
        }

        public Object invoke(String actionName, Object[] params, String[] signature)
            throws MBeanException, ReflectionException
        {
            // A null signature counts as no parameters, and a null params array as an empty one.
            int n = signature == null ? 0 : signature.length;
            for (Iterator i = operations.iterator(); i.hasNext();) {
                Method m = (Method) i.next();
                Class[] types = m.getParameterTypes();
                // Name and parameter count are matched first, so overloads with other arities are
                // skipped cheaply.
                if (!m.getName().equals(actionName) || types.length != n) {
                    continue;
                }
                boolean same = true;
                for (int t = 0; t < n; t++) {
                    // Types are compared by Class.getName, so the signature must use that form:
                    // "int" for a primitive, "java.lang.String", "[I" for an int array.
                    same &= types[t].getName().equals(signature[t]);
                }
                if (same) {
                    return call(m, params == null ? new Object[0] : params);
                }
            }
            // Nothing declared matches that name and signature.
            throw new ReflectionException(new NoSuchMethodException(actionName),
                                          "No operation " + actionName);
        }

        private Object call(Method m, Object[] params)
            throws MBeanException, ReflectionException
        {
            try {
                return m.invoke(resource, params);
            } catch (InvocationTargetException e) {
                // The method itself threw: an Exception it threw becomes the MBeanException's
                // target, while an Error stays wrapped inside the InvocationTargetException.
                Throwable cause = e.getCause();
                throw new MBeanException(cause instanceof Exception ? (Exception) cause : e);
            } catch (Exception e) {
                // Any other reflective failure, such as IllegalAccessException, or
                // IllegalArgumentException when the params do not fit the method, becomes a
                // ReflectionException.
                throw new ReflectionException(e);
            }
        }

        public MBeanInfo getMBeanInfo()
        {
            // Built once in the constructor and returned unchanged every time.
            return info;
        }
    }
}
