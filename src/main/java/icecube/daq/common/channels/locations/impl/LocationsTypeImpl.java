/*
 * Converts a list of location entries to and from XML. The unmarshaller is a small state machine:
 * a "location" element moves it from state 0 or 3 to state 1, where an "address" element hands off
 * to a child LocationImpl handler that is appended to the list. When the "location" element closes
 * in state 2 it returns to state 3, and any event there other than another "location" goes back to
 * the parent handler. serializeBody writes each list item inside its own "location" element, and
 * createRawValidator caches one grammar for all instances.
 */
package icecube.daq.common.channels.locations.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import icecube.daq.common.channels.locations.LocationsType;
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

public class LocationsTypeImpl implements LocationsType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {
    /**
     * Live list returned by getLocation and filled by the unmarshaller; serializeBody casts every
     * element to JAXBObject, so any other element type makes serialization throw
     * ClassCastException.
     */
    protected ListImpl _Location;
    public final static Class version = JAXBVersion.class;
    private static Grammar schemaFragment;

    public LocationsTypeImpl() {
        super();
        // Created here so getLocation never returns null; an empty list serializes to no elements
        // at all.
        _Location = new ListImpl(new ArrayList());
    }

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return LocationsType.class;
    }

    public List getLocation() {
        return _Location;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context) throws SAXException {
        int idx = 0;
        int len = _Location.size();
        while (idx != len) {
            context.startElement("", "location");
            // Reads at idx + 0 leave the counter unchanged, so the URI, attribute and body calls
            // all see the same item; only the body call advances idx.
            context.childAsURIs(((JAXBObject) _Location.get((idx + 0))), "Location");
            // The serializer expects namespace declarations, then attributes, then body, each
            // phase closed before the next starts.
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _Location.get((idx + 0))), "Location");
            context.endAttributes();
            // The post-increment here is the only one in the loop; with two items idx goes 0, 1, 2
            // and the loop stops at len 2, so each item is written exactly once.
            context.childAsBody(((JAXBObject) _Location.get(idx++)), "Location");
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context) throws SAXException {
        int idx = 0;
        int len = _Location.size();
        while (idx != len) {
            idx++;
        }
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
        int idx = 0;
        int len = _Location.size();
        while (idx != len) {
            idx++;
        }
    }

    public Class getPrimaryInterface() {
        return LocationsType.class;
    }

    public DocumentDeclaration createRawValidator() {
        // Built lazily on the first call and then shared through the static field; later calls
        // reuse it.
        if (LocationsTypeImpl.schemaFragment == null) {
            LocationsTypeImpl.schemaFragment = SchemaDeserializer.deserialize("");
        }
        // Each call returns a new declaration, but all of them wrap the same cached grammar.
        return new REDocumentDeclaration(LocationsTypeImpl.schemaFragment);
    }

    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
        private final LocationsTypeImpl locationsType;

        public Unmarshaller(LocationsTypeImpl locationsType, UnmarshallingContext context) {
            super(context, "----");
            this.locationsType = locationsType;
        }

        protected Unmarshaller(LocationsTypeImpl locationsType, UnmarshallingContext context, int startState) {
            this(locationsType, context);
            // Lets a handler start in a chosen state instead of state 0.
            state = startState;
        }

        public Object owner() {
            return locationsType;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
            while (true) {
                switch (state) {
                    case 0:
                        // The == tests compare references, so they match only when the passed
                        // strings are the same instances as these literals.
                        if ((("location" == ___local) && ("" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return;
                        }
                        // state 0 may be skipped; re-dispatch as state 3
                        state = 3;
                        continue;
                    case 1:
                        if ((("address" == ___local) && ("" == ___uri))) {
                            // The new child handler consumes the address subtree; the state 2
                            // passed here is where this handler stands when the closing "location"
                            // tag reaches it.
                            locationsType._Location.add(((LocationImpl) spawnChildFromEnterElement(LocationImpl.class, 2, ___uri, ___local, ___qname, __atts)));
                            return;
                        }
                        break;
                    case 3:
                        if ((("location" == ___local) && ("" == ___uri))) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return;
                        }
                        // In state 3 any element other than "location" ends this list, and the
                        // parent handler processes the same start tag.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    default:
                        break;
                }
                break;
            }
            // Events that no case accepted, such as a non-address element in state 1, go to the
            // base class.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
            while (true) {
                switch (state) {
                    case 0:
                        // An end tag in state 0 means the list was empty; moving to state 3 and
                        // looping gives that tag to the parent.
                        state = 3;
                        continue;
                    case 2:
                        if ((("location" == ___local) && ("" == ___uri))) {
                            // Matches the pushAttributes made when "location" was entered, keeping
                            // pushes and pops balanced.
                            context.popAttributes();
                            state = 3;
                            return;
                        }
                        break;
                    case 3:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    default:
                        break;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            while (true) {
                switch (state) {
                    case 0:
                        state = 3;
                        // The break only leaves the switch; the while loop dispatches the same
                        // attribute again, now in state 3.
                        break;
                    case 3:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return;
                }
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            while (true) {
                switch (state) {
                    case 0:
                        state = 3;
                        // Same re-dispatch as in enterAttribute: state 0 changes to 3 and the loop
                        // runs again.
                        break;
                    case 3:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    default:
                        super.leaveAttribute(___uri, ___local, ___qname);
                        return;
                }
            }
        }

        public void handleText(String value) throws SAXException {
            try {
                while (true) {
                    switch (state) {
                        case 0:
                            state = 3;
                            break;
                        case 3:
                            // Text after the last location belongs to the parent, so it is passed
                            // on unchanged.
                            revertToParentFromText(value);
                            return;
                        default:
                            // Text in states 1 and 2 is ignored.
                            return;
                    }
                }
            } catch (RuntimeException e) {
                // A RuntimeException thrown while text is handled is passed to the base class
                // together with the text that caused it.
                handleUnexpectedTextException(value, e);
            }
        }
    }
}
