/*
 * Makes names in one JNDI context refer to names elsewhere by binding LinkRef entries into a
 * target context. An XML element is unmarshalled with JAXB into a map of source name to target
 * name. startService binds a link at each target name, stopService unbinds them, and setMappings
 * swaps the set while running. Subcontexts created along the way are remembered and destroyed on
 * uninstall when empty. Subclasses choose the target context and a prefix for every link source.
 */
package icecube.iceboss.jndi;

import icecube.iceboss.jndi.config.Mappings;
import icecube.iceboss.jndi.config.MappingsType;

import org.jboss.system.ServiceMBeanSupport;

public class ContextToContextMapper
        extends ServiceMBeanSupport implements ContextToContextMapperMBean {

    private static final String NULL_STRING =
            "";

    /**
     * Names of subcontexts this service created, in creation order, so uninstall can remove each
     * child before its parent.
     */
    private java.util.List createdContexts =
            new java.util.Vector();
    private org.w3c.dom.Element mappings;
    /**
     * True between startService and stopService; setMappings only touches live bindings while it
     * is set.
     */
    private boolean mappingsActive;
    /**
     * Maps source name to target name; null means there is nothing to install or uninstall.
     */
    private java.util.Map mapOfMappings;

    /*
     * Helper methods =================================================================================================
     */

    private void bindToTargetContext(final java.lang.String name, final java.lang.Object obj)
            throws javax.naming.NamingException {
        final javax.naming.Context ctx = getTargetContext();
        final javax.naming.NameParser nameParser = ctx.getNameParser(NULL_STRING);
        final javax.naming.Name linkName = nameParser.parse(name);
        // For a compound name, each missing parent is created first. For example, "a/b/c" visits
        // "a" and "b"; if neither exists, it records the prefixes "a" and "a/b" before binding
        // "a/b/c". Any NamingException from the lookup, not only a missing name, leads to creating
        // the subcontext.
        if (1 < linkName.size()) {
            javax.naming.Context contextToBindUnder = ctx;
            for (int i = 0, end = linkName.size() - 1; end != i; i++) {
                final java.lang.String element = linkName.get(i);
                try {
                    contextToBindUnder = (javax.naming.Context) contextToBindUnder.lookup(element);
                } catch (final javax.naming.NamingException ne) {
                    contextToBindUnder = contextToBindUnder.createSubcontext(element);
                    createdContexts.add(linkName.getPrefix(i + 1));
                }
            }
        }
        // This uses bind rather than rebind, so an already bound target name throws. That stops
        // the loop in installMappings, and links bound earlier stay in place.
        ctx.bind(linkName, obj);
    }

    /*
     * Overridden methods =================================================================================================
     */

    protected void createService()
            throws Exception {
        super.createService();
        icecube.icebucket.logging.Tracking.logVersions(this.log, this.getClass());
    }

    /*
     * Managed attributes =============================================================================================
     */

    public org.w3c.dom.Element getMappings() {
        return mappings;
    }

    /*
     * To be over ridden methods ======================================================================================
     */

    protected java.lang.String getOriginatingContext() {
        // The default adds no prefix to link sources; installMappings adds the separator only when
        // the result has nonzero length.
        return NULL_STRING;
    }

    protected javax.naming.Context getTargetContext()
            throws javax.naming.NamingException {
        return new javax.naming.InitialContext();
    }

    private void installMappings()
            throws javax.naming.NamingException {
        if (null == mapOfMappings) {
            return;
        }

        java.lang.String originatingContext = getOriginatingContext();
        // With origin "ext" and source "app/ds", the link points at "ext/app/ds".
        if (0 != originatingContext.length()) {
            originatingContext = "" + originatingContext + "/";
        }

        final java.util.Set mappingsKeys = mapOfMappings.keySet();
        for (java.util.Iterator ii = mappingsKeys.iterator(); ii.hasNext();) {
            final java.lang.String fromContext = (java.lang.String) ii.next();
            final java.lang.String toContext = (java.lang.String) mapOfMappings.get(fromContext);
            // A LinkRef bound at the target name makes a lookup there follow the link to the
            // source name.
            final javax.naming.Reference ref =
                    new javax.naming.LinkRef("" + originatingContext + fromContext);
            bindToTargetContext(toContext, ref);
        }
    }

    private static java.util.Map parseMappings(final org.w3c.dom.Element xml)
            throws javax.xml.bind.JAXBException {
        final javax.xml.bind.JAXBContext JAXB_CONTEXT = javax.xml.bind.JAXBContext.newInstance(
                "icecube.iceboss.jndi.config");
        final javax.xml.bind.Unmarshaller unmarshaller = JAXB_CONTEXT.createUnmarshaller();
        final Mappings config = (Mappings) unmarshaller.unmarshal(xml);

        final java.lang.String fromBase;
        final java.lang.String toBase;
        final MappingsType.BaseType xBase = config.getBase();

        // Each base not equal to NULL_STRING gains a trailing slash. With base from "x" and to
        // "y", a mapping with fromName "ds" and no toName yields "x/ds" mapped to "y/ds".
        if (null != xBase) {
            final java.lang.String baseF = xBase.getFrom();
            if (NULL_STRING.equals(baseF)) {
                fromBase = NULL_STRING;
            } else {
                fromBase = "" + baseF + "/";
            }
            final java.lang.String baseT = xBase.getTo();
            if (NULL_STRING.equals(baseT)) {
                toBase = NULL_STRING;
            } else {
                toBase = "" + baseT + "/";
            }
        } else {
            fromBase = NULL_STRING;
            toBase = NULL_STRING;
        }

        final java.util.Iterator ii = config.getMapping().iterator();
        final java.util.Map result = new java.util.HashMap();
        while (ii.hasNext()) {
            final MappingsType.MappingType mapping = (MappingsType.MappingType) ii.next();

            final java.lang.String fName = mapping.getFromName();
            final java.lang.String from = "" + fromBase + fName;

            final java.lang.String to;
            final java.lang.String tName = mapping.getToName();
            if (null == tName) {
                to = "" + toBase + fName;
            } else {
                to = "" + toBase + tName;
            }

            // In the HashMap, a repeated source keeps only its last target, and install order is
            // not defined.
            result.put(from, to);
        }

        return result;
    }

    public void setMappings(final org.w3c.dom.Element newValue) {
        try {
            // If parsing fails after the uninstall, the old links stay removed and the map stays
            // null, while the mappings field keeps the previous element. Errors are printed, not
            // rethrown.
            if (mappingsActive) {
                uninstallMappings();
            }
            this.mapOfMappings = parseMappings(newValue);
            this.mappings = newValue;
            if (mappingsActive) {
                installMappings();
            }
        } catch (final javax.naming.NamingException ne) {
            ne.printStackTrace();
        } catch (final javax.xml.bind.JAXBException jaxbe) {
            jaxbe.printStackTrace();
        }
    }

    /* Lifecycle callbacks ============================================================================================== */

    protected void startService()
            throws Exception {
        super.startService();
        // The flag is set only after install succeeds, so a failed start leaves setMappings away
        // from the bindings.
        installMappings();
        mappingsActive = true;
    }

    protected void stopService()
            throws Exception {
        mappingsActive = false;
        uninstallMappings();
    }

    private void unbindFromTargetContext(final java.lang.String name)
            throws javax.naming.NamingException {
        final javax.naming.Context ctx = getTargetContext();
        ctx.unbind(name);
    }

    private void uninstallMappings()
            throws javax.naming.NamingException {
        if (null == mapOfMappings) {
            return;
        }

        final java.util.Set mappingsKeys = mapOfMappings.keySet();
        for (java.util.Iterator ii = mappingsKeys.iterator(); ii.hasNext();) {
            // Only target names are unbound; an unbind failure propagates and stops the rest of
            // the work.
            unbindFromTargetContext((java.lang.String) mapOfMappings.get(ii.next()));
        }
        // From here on, installMappings returns early until setMappings parses a new map, so a
        // stop then start binds nothing by itself.
        mapOfMappings = null;

        final javax.naming.Context ctx = getTargetContext();
        // Walks backwards so "a/b" is handled before "a"; each context is destroyed only if it has
        // no bindings left.
        for (int ii = createdContexts.size() - 1; 0 <= ii; ii--) {
            final javax.naming.Name contextName = (javax.naming.Name) createdContexts.get(ii);
            final javax.naming.NamingEnumeration bindings =
                    ctx.list(contextName);
            if (!bindings.hasMore()) {
                try {
                    ctx.destroySubcontext(contextName);
                } catch (final javax.naming.OperationNotSupportedException onse) {
                    log.debug("Unable to destroy Context \"" + contextName + "\" created by " +
                            this.getServiceName());
                }
            }
        }
        createdContexts.clear();
    }

}
