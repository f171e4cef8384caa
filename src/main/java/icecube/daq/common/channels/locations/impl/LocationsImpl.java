/*
 * Binds an XML root element named locations to a Java object. Serializing writes that element's
 * start tag and wraps the namespace declarations, attributes and content produced by the
 * LocationsTypeImpl superclass. Unmarshalling runs the nested state machine: it consumes the start
 * tag, hands everything inside to a LocationsTypeImpl unmarshaller that fills the same object,
 * then consumes the end tag. createUnmarshaller passes this instance in, so the outer object and
 * every handler spawned for it share one target. createRawValidator supplies a schema-based
 * document declaration built from a grammar cached in a static field.
 */
package icecube.daq.common.channels.locations.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import icecube.icebucket.jaxb.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallableObject;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallingContext;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallingEventHandler;
import icecube.icebucket.jaxb.impl.runtime.ValidatableObject;
import icecube.icebucket.jaxb.impl.runtime.XMLSerializable;
import icecube.icebucket.jaxb.impl.runtime.XMLSerializer;

/**
 * Adds only the element identity, local name locations, and the wrapping around content whose
 * structure lives in LocationsTypeImpl; the interfaces let the binding runtime serialize,
 * unmarshal and validate it as a root element.
 */
public class LocationsImpl	extends icecube.daq.common.channels.locations.impl.LocationsTypeImpl
        implements icecube.daq.common.channels.locations.Locations, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    
    public final static java.lang.Class version = (icecube.daq.common.channels.locations.impl.JAXBVersion.class);
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return icecube.daq.common.channels.locations.Locations.class;
    }
    
    /**
     * Together with the local name below, this must agree with the name written in serializeBody
     * and matched in the Unmarshaller, or a serialized document would not read back into this
     * class.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }
    
    public java.lang.String ____jaxb_ri____getLocalName() {
        return "locations";
    }
    
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new icecube.daq.common.channels.locations.impl.LocationsImpl.Unmarshaller(this, context);
    }
    
    /**
     * Order matters: the serializer takes namespace declarations, then attributes, then content,
     * each phase closed before the next; calling the superclass versions rather than the empty
     * overrides below is what puts the type's declarations and attributes on this element's tag.
     */
    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("", "locations");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        
        super.serializeAttributes(context);
        context.endAttributes();
        
        super.serializeBody(context);
        context.endElement();
    }
    
    /**
     * Left empty because this element writes its own tag in serializeBody; a caller that asks for
     * attributes separately gets nothing, so they are not emitted twice.
     */
    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        
    }
    
    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        
    }
    
    public java.lang.Class getPrimaryInterface() {
        return icecube.daq.common.channels.locations.Locations.class;
    }
    
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * The grammar is deserialized on the first call only and kept in the static field; each call
     * then wraps it in a fresh REDocumentDeclaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if(schemaFragment==null) schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
          ""
         ));
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    
    
    /**
     * State machine that unmarshals a "locations" element, delegating its
     * content to the LocationsTypeImpl unmarshaller.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        
        /**
         * States run from 0 to 3 in document order: before the start tag, just inside it, after
         * the child handler has returned, and finished.
         */
        private final static int STATE__RESULT = 3;
        private final static int STATE__NEED_CHILD = 2;
        private final static int STATE__ROOT_CHILDREN_1 = 1;
        private final static int STATE__ROOT_0 = 0;
        /**
         * The object being filled; owner() returns it and every spawned child handler is given it,
         * so the type content lands in this same instance.
         */
        private final icecube.daq.common.channels.locations.impl.LocationsImpl $locations;
        
        public Unmarshaller(icecube.daq.common.channels.locations.impl.LocationsImpl obj, UnmarshallingContext context) {
            super(context, "----");
            $locations = obj;
        }
        
        /**
         * Lets a caller or subclass resume at a chosen state instead of STATE__ROOT_0.
         */
        protected Unmarshaller(icecube.daq.common.channels.locations.impl.LocationsImpl obj, UnmarshallingContext context, int startState) {
            this(obj, context);
            state = startState;
        }
        
        public java.lang.Object owner() {
            return ($locations);
        }
        
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            // Names are compared with == rather than equals, so these branches match only when the
            // context supplies the same String instances as the literals.
            int $__state__ = state;
            // Inside the root, both branches spawn the same child handler whether or not the
            // element is named location; the event is replayed to it and this handler continues in
            // STATE__NEED_CHILD once it finishes.
            if (($__state__ == STATE__ROOT_CHILDREN_1)) {
                if (("location" == ___local)&&("" == ___uri)) {
                    spawnHandlerFromEnterElement((new icecube.daq.common.channels.locations.impl.LocationsTypeImpl.Unmarshaller($locations, context)), STATE__NEED_CHILD, ___uri, ___local, ___qname, __atts);
                    return ;
                }
                spawnHandlerFromEnterElement((new icecube.daq.common.channels.locations.impl.LocationsTypeImpl.Unmarshaller($locations, context)), STATE__NEED_CHILD, ___uri, ___local, ___qname, __atts);
                return ;
            }
            if (($__state__ == STATE__ROOT_0)&&(("locations" == ___local)&&("" == ___uri))) {
                // Attributes pushed here are popped when the matching end tag is seen in
                // leaveElement, keeping the context's attribute stack balanced.
                context.pushAttributes(__atts, false);
                state = STATE__ROOT_CHILDREN_1;
                return ;
            }
            // Once the end tag has been consumed the element is complete, so any further event
            // belongs to the enclosing handler and is handed back to it.
            if (($__state__ == STATE__RESULT)) {
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }
        
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int $__state__ = state;
            if (($__state__ == STATE__ROOT_CHILDREN_1)) {
                // An end tag straight after the start tag, as in an empty locations element, still
                // goes through the child handler so the type's unmarshaller sees its empty content
                // first.
                spawnHandlerFromLeaveElement((new icecube.daq.common.channels.locations.impl.LocationsTypeImpl.Unmarshaller($locations, context)), STATE__NEED_CHILD, ___uri, ___local, ___qname);
                return ;
            }
            // Only the closing locations tag ends the element, and this is where the attributes
            // pushed on entry are released.
            if (($__state__ == STATE__NEED_CHILD)&&(("locations" == ___local)&&("" == ___uri))) {
                context.popAttributes();
                state = STATE__RESULT;
                return ;
            }
            if (($__state__ == STATE__RESULT)) {
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }
        
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int $__state__ = state;
            // Attribute events inside the root are delegated to the type's unmarshaller the same
            // way as elements, since the attributes belong to the type content.
            if (($__state__ == STATE__ROOT_CHILDREN_1)) {
                spawnHandlerFromEnterAttribute((new icecube.daq.common.channels.locations.impl.LocationsTypeImpl.Unmarshaller($locations, context)), STATE__NEED_CHILD, ___uri, ___local, ___qname);
                return ;
            }
            if (($__state__ == STATE__RESULT)) {
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }
        
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int $__state__ = state;
            if (($__state__ == STATE__ROOT_CHILDREN_1)) {
                spawnHandlerFromLeaveAttribute((new icecube.daq.common.channels.locations.impl.LocationsTypeImpl.Unmarshaller($locations, context)), STATE__NEED_CHILD, ___uri, ___local, ___qname);
                return ;
            }
            if (($__state__ == STATE__RESULT)) {
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }
        
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            // Text in STATE__ROOT_0 or STATE__NEED_CHILD matches no branch and is dropped without
            // error; a RuntimeException raised while handling text is reported through
            // handleUnexpectedTextException instead of escaping.
            try {
                int $__state__ = state;
                if (($__state__ == STATE__ROOT_CHILDREN_1)) {
                    spawnHandlerFromText((new icecube.daq.common.channels.locations.impl.LocationsTypeImpl.Unmarshaller($locations, context)), STATE__NEED_CHILD, value);
                    return ;
                }
                if (($__state__ == STATE__RESULT)) {
                    revertToParentFromText(value);
                    return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }
        
    }
    
}
