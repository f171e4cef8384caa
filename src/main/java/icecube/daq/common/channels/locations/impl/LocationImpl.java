/*
 * Holds one location, made of an address and a list of ends, and converts it between objects and
 * XML for the JAXB runtime. serializeBody() writes an address element followed by one end element
 * per list entry, leaving each element's content to the child object. The nested Unmarshaller does
 * the reverse from SAX-style events: it steps through states, spawns an AddressImpl or EndImpl for
 * each child's content, and hands control back to the parent handler once no further end follows.
 * createRawValidator() supplies the grammar used to validate this content.
 */
package icecube.daq.common.channels.locations.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import icecube.daq.common.channels.locations.Address;
import icecube.daq.common.channels.locations.Location;
import icecube.icebucket.jaxb.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallableObject;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallingContext;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallingEventHandler;
import icecube.icebucket.jaxb.impl.runtime.ValidatableObject;
import icecube.icebucket.jaxb.impl.runtime.XMLSerializable;
import icecube.icebucket.jaxb.impl.runtime.XMLSerializer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LocationImpl implements Location, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {
    protected Address _Address;
    /**
     * getEnd() returns this list itself, so ends are added through it, and the Unmarshaller also
     * appends to it directly; list order is the order of the end elements in both directions.
     */
    protected ListImpl _End = new ListImpl(new ArrayList());
    public final static Class version = (JAXBVersion.class);
    /**
     * Static and filled on the first createRawValidator() call, then reused by all instances.
     */
    private static Grammar schemaFragment;

    public LocationImpl() {
        super();
    }

    public Address getAddress() {
        return _Address;
    }

    public void setAddress(Address value) {
        _Address = value;
    }

    public List getEnd() {
        return _End;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * The child contributes its own namespace URIs, attributes and body to the element opened
     * here, in that order, with the end of declarations and the end of attributes marked between
     * them.
     */
    public void serializeBody(XMLSerializer context) throws SAXException {
        context.startElement("", "address");
        context.childAsURIs(((JAXBObject) _Address), "Address");
        context.endNamespaceDecls();
        context.childAsAttributes(((JAXBObject) _Address), "Address");
        context.endAttributes();
        context.childAsBody(((JAXBObject) _Address), "Address");
        context.endElement();
        // idx is advanced only by the third get, so all three calls for one element use the same
        // end. With two ends, idx goes 0, 1, 2 and the loop stops at len = 2; with none, only the
        // address is written.
        int idx = 0;
        int len = _End.size();
        while (idx != len) {
            context.startElement("", "end");
            context.childAsURIs(((JAXBObject) _End.get((idx + 0))), "End");
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _End.get((idx + 0))), "End");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _End.get(idx++)), "End");
            context.endElement();
        }
    }

    /**
     * A location has no attributes or namespace declarations of its own; its children write
     * theirs.
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException {
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
    }

    public Class getPrimaryInterface() {
        return Location.class;
    }

    /**
     * Builds a new validator each call over the cached grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (LocationImpl.schemaFragment == null) {
            LocationImpl.schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(LocationImpl.schemaFragment);
    }

    /**
     * States: 0 before &lt;address&gt;; 1 in &lt;address&gt;, its content spawns an AddressImpl;
     * 2 after its content; 3 after &lt;/address&gt; or &lt;/end&gt;, where more &lt;end&gt;s may
     * follow; 4 in &lt;end&gt;, its content spawns an EndImpl; 5 after its content.
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
        private final LocationImpl location;

        public Unmarshaller(LocationImpl location, UnmarshallingContext context) {
            super(context, "------");
            this.location = location;
        }

        /**
         * Starts in a given state rather than 0, for a handler that resumes partway through the
         * content.
         */
        protected Unmarshaller(LocationImpl location, UnmarshallingContext context, int startState) {
            this(location, context);
            state = startState;
        }

        public Object owner() {
            return location;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
            switch (state) {
                case 0:
                    // Only an address element in no namespace opens the content; its attributes
                    // are pushed so that the raw check in state 1 can see them.
                    if ((("address" == ___local) && ("" == ___uri))) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return;
                    }
                    break;
                case 1:
                    // The address content begins at a host element or, when the pushed attributes
                    // include raw, at once; the spawned AddressImpl takes the following events,
                    // and this handler resumes in state 2.
                    if ((("host" == ___local) && ("" == ___uri)) || (context.getAttribute("", "raw") >= 0)) {
                        location._Address = ((AddressImpl) spawnChildFromEnterElement(AddressImpl.class, 2, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    break;
                case 3:
                    // Another end element starts the next end; any other element belongs to the
                    // parent, so the event is handed back with this location complete.
                    if ((("end" == ___local) && ("" == ___uri))) {
                        context.pushAttributes(__atts, false);
                        state = 4;
                        return;
                    }
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                case 4:
                    // As for the address, the spawned EndImpl is appended to the list, and parsing
                    // resumes in state 5.
                    if ((("type" == ___local) && ("" == ___uri)) || (context.getAttribute("", "raw") >= 0)) {
                        location._End.add(((EndImpl) spawnChildFromEnterElement(EndImpl.class, 5, ___uri, ___local, ___qname, __atts)));
                        return;
                    }
                    break;
                default:
                    break;
            }
            // Events that match no case here go to the base handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * States 2 and 5 pop the attributes pushed on entry and return to 3. For an address and
         * two ends, the states run 0, 1, 2, 3, 4, 5, 3, 4, 5, 3, and in state 3 the closing tag of
         * the enclosing element goes to the parent.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
            switch (state) {
                case 2:
                    if ((("address" == ___local) && ("" == ___uri))) {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    break;
                case 3:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                case 5:
                    if ((("end" == ___local) && ("" == ___uri))) {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    break;
                default:
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * A raw attribute also starts the child, covering an address or end whose content begins
         * with that attribute rather than with an element.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            switch (state) {
                case 1:
                    if ((("raw" == ___local) && ("" == ___uri))) {
                        location._Address = ((AddressImpl) spawnChildFromEnterAttribute(AddressImpl.class, 2, ___uri, ___local, ___qname));
                        return;
                    }
                    break;
                case 3:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                case 4:
                    if ((("raw" == ___local) && ("" == ___uri))) {
                        location._End.add(((EndImpl) spawnChildFromEnterAttribute(EndImpl.class, 5, ___uri, ___local, ___qname)));
                        return;
                    }
                    break;
                default:
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            // Only in state 3 does the attribute belong to the parent; in other states the base
            // handler gets it.
            if (state == 3) {
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in state 3 follows the location and goes to the parent, while in other states this
         * handler does nothing with it; a RuntimeException from the parent is passed to
         * handleUnexpectedTextException.
         */
        public void handleText(String value) throws SAXException {
            try {
                if (state == 3) {
                    revertToParentFromText(value);
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }
    }
}
