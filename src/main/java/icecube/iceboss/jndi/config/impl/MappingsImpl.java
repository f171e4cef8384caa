/*
 * Binds the root "mappings" element in the empty namespace, adding element identity, XML output
 * and a SAX-driven unmarshaller on top of the inherited MappingsType content. Output wraps the
 * superclass's namespace declarations, attributes and body in a "mappings" start and end tag.
 * Input is driven by the nested Unmarshaller, a small state machine that consumes the opening tag,
 * hands everything inside to a MappingsTypeImpl.Unmarshaller bound to this same object, consumes
 * the closing tag, then gives control back to its parent handler. The validator grammar is built
 * lazily and kept in one static field shared by all instances.
 */
package icecube.iceboss.jndi.config.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import icecube.icebucket.jaxb.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallableObject;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallingContext;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallingEventHandler;
import icecube.icebucket.jaxb.impl.runtime.ValidatableObject;
import icecube.icebucket.jaxb.impl.runtime.XMLSerializable;
import icecube.icebucket.jaxb.impl.runtime.XMLSerializer;

/**
 * Because it extends MappingsTypeImpl, the object itself can be handed to the content handler as
 * its target, which the Unmarshaller does through outer.
 */
public class MappingsImpl extends icecube.iceboss.jndi.config.impl.MappingsTypeImpl implements icecube.iceboss.jndi.config.Mappings, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    // Base Implementation Class for com.sun.xml.bind.RIElement
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        // This and the next method identify the element as local name "mappings" in the empty
        // namespace, the same pair serializeBody writes and ObjectFactory registers as the root
        // tag.
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "mappings";
    }

    /**
     * Null until the first createRawValidator call.
     */
    private static Grammar schemaFragment;

    // Base Implementation Class for com.sun.xml.bind.JAXBObject

    private static final Class PRIMARY_INTERFACE_CLASS() {
        return icecube.iceboss.jndi.config.Mappings.class;
    }

    public java.lang.Class getPrimaryInterface() {
        return icecube.iceboss.jndi.config.Mappings.class;
    }

    /**
     * The grammar is deserialized only on the first call; every call, including the first, wraps
     * the cached grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment =
                SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new MappingsImpl.Unmarshaller(this, context);
    }

    /**
     * The order is required: namespace declarations must be ended before attributes are written,
     * and attributes ended before body content.
     */
    public void serializeBody(XMLSerializer context) throws org.xml.sax.SAXException {
        context.startElement("", "mappings");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty because this element's own attributes and namespaces are written inside its start tag
     * by serializeBody, so a caller asking only for them gets nothing at this level.
     */
    public void serializeAttributes(XMLSerializer context) throws org.xml.sax.SAXException {
    }

    public void serializeURIs(XMLSerializer context) throws org.xml.sax.SAXException {
    }

    public final static Class version = JAXBVersion.class;

    /**
     * States: 0 expects the opening tag, 1 is just inside it, 2 follows the content handler, 3
     * means the element is finished.
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(MappingsImpl that, UnmarshallingContext context) {
            super(context, "----");
            this.outer = that;
        }

        /**
         * Starts the machine at the given state instead of 0, for example 1 to skip the
         * opening-tag step.
         */
        protected Unmarshaller(MappingsImpl that, UnmarshallingContext context, int startState) {
            this(that, context);
            this.state = startState;
        }

        public Object owner() {
            return this.outer;
        }

        private final MappingsImpl outer;

        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts) throws org.xml.sax.SAXException {
            // Events that no case handles break out and fall through to the superclass method at
            // the end.
            switch (this.state) {
            default:
                break;
            // The element is complete, so the event belongs to the parent handler.
            case (3): {
                super.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;
            }
            case (0): {
                // Reference equality only matches when the names passed in are the very String
                // instances of these literals, as interned names are.
                if ((___local == "mappings") && (___uri == "")) {
                    // Balanced by popAttributes in leaveElement state 2.
                    context.pushAttributes(__atts, (false));
                    this.state = (1);
                    return;
                }
                break;
            }
            // All three branches spawn the same content handler with 2 as the resume state; a
            // <base>, a <mapping> or any other first child takes the identical path.
            case (1): {
                if ((___local == "base") && (___uri == "")) {
                    icecube.iceboss.jndi.config.impl.MappingsTypeImpl impl = this.outer;
                    super.spawnHandlerFromEnterElement((new icecube.iceboss.jndi.config.impl.MappingsTypeImpl.Unmarshaller(impl, context)), (2), ___uri, ___local, ___qname, __atts);
                    return;
                }
                if ((___local == "mapping") && (___uri == "")) {
                    icecube.iceboss.jndi.config.impl.MappingsTypeImpl impl = this.outer;
                    super.spawnHandlerFromEnterElement((new icecube.iceboss.jndi.config.impl.MappingsTypeImpl.Unmarshaller(impl, context)), (2), ___uri, ___local, ___qname, __atts);
                    return;
                }
                icecube.iceboss.jndi.config.impl.MappingsTypeImpl impl = this.outer;
                super.spawnHandlerFromEnterElement((new icecube.iceboss.jndi.config.impl.MappingsTypeImpl.Unmarshaller(impl, context)), (2), ___uri, ___local, ___qname, __atts);
                return;
            }
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname) throws org.xml.sax.SAXException {
            switch (this.state) {
            default:
                break;
            case (3): {
                super.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;
            }
            // An empty <mappings/> ends while still in state 1; the content handler is still
            // spawned on the end event, with resume state 2.
            case (1): {
                icecube.iceboss.jndi.config.impl.MappingsTypeImpl impl = this.outer;
                super.spawnHandlerFromLeaveElement((new icecube.iceboss.jndi.config.impl.MappingsTypeImpl.Unmarshaller(impl, context)), (2), ___uri, ___local, ___qname);
                return;
            }
            case (2): {
                // The closing tag finishes the element; from state 3 every later event is reverted
                // to the parent.
                if ((___local == "mappings") && (___uri == "")) {
                    context.popAttributes();
                    this.state = (3);
                    return;
                }
                break;
            }
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String uri, String local, String qname) throws org.xml.sax.SAXException {
            switch (this.state) {
            default:
                break;
            case (3): {
                super.revertToParentFromEnterAttribute(uri, local, qname);
                return;
            }
            // Attributes of <mappings> are routed like its children, to the content handler with
            // resume state 2.
            case (1): {
                icecube.iceboss.jndi.config.impl.MappingsTypeImpl impl = this.outer;
                super.spawnHandlerFromEnterAttribute((new icecube.iceboss.jndi.config.impl.MappingsTypeImpl.Unmarshaller(impl, context)), (2), uri, local, qname);
                return;
            }
            }
            super.enterAttribute(uri, local, qname);
        }

        public void leaveAttribute(String uri, String local, String qname) throws org.xml.sax.SAXException {
            switch (this.state) {
            default:
                break;
            case (3): {
                super.revertToParentFromLeaveAttribute(uri, local, qname);
                return;
            }
            case (1): {
                icecube.iceboss.jndi.config.impl.MappingsTypeImpl impl = this.outer;
                super.spawnHandlerFromLeaveAttribute((new icecube.iceboss.jndi.config.impl.MappingsTypeImpl.Unmarshaller(impl, context)), (2), uri, local, qname);
                return;
            }
            }
            super.leaveAttribute(uri, local, qname);
        }

        /**
         * Text in state 1 also goes to the content handler.
         */
        public void handleText(java.lang.String value) throws org.xml.sax.SAXException {
            try {
                switch (this.state) {
                default:
                    break;
                case (3): {
                    super.revertToParentFromText(value);
                    return;
                }
                case (1): {
                    icecube.iceboss.jndi.config.impl.MappingsTypeImpl impl = this.outer;
                    super.spawnHandlerFromText((new icecube.iceboss.jndi.config.impl.MappingsTypeImpl.Unmarshaller(impl, context)), (2), value);
                    return;
                }
                }
            } catch (RuntimeException e) {
                // A RuntimeException raised while handling the text is passed here together with
                // the text instead of propagating unchanged.
                super.handleUnexpectedTextException(value, e);
            }
        }
    }
}
