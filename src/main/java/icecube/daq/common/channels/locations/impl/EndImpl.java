/*
 * Holds an end record with a string type, an optional boolean raw flag and a required integer id,
 * and converts it to and from XML. Serialization writes raw as an attribute only when it was set,
 * then a type element and an id element, and reports an error whenever the id was never set. The
 * nested Unmarshaller is a state machine driven by SAX callbacks that writes straight into the
 * fields of the instance that created it. The has_ flags are the state shared between setters,
 * parsing, isRaw and serialization, separating an unset value from a default. createRawValidator
 * parses a schema grammar once, caches it in a static field and wraps it for each call.
 */
package icecube.daq.common.channels.locations.impl;

import com.sun.xml.bind.DatatypeConverterImpl;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;

import icecube.daq.common.channels.locations.End;
import icecube.icebucket.jaxb.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallableObject;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallingContext;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallingEventHandler;
import icecube.icebucket.jaxb.impl.runtime.ValidatableObject;
import icecube.icebucket.jaxb.impl.runtime.XMLSerializable;
import icecube.icebucket.jaxb.impl.runtime.XMLSerializer;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EndImpl
    implements End, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Element text for type; it has no presence flag, so null is the only sign that it was never
     * set.
     */
    protected String _Type;
    /**
     * True once raw came from setRaw or from parsing; it decides whether isRaw returns _Raw and
     * whether serializeAttributes writes the attribute.
     */
    protected boolean has_Raw;
    protected boolean _Raw;
    /**
     * Marks that id was supplied, since _Id alone cannot tell an explicit 0 from an unset value;
     * every serialize method reports a missing-object error while this is false.
     */
    protected boolean has_Id;
    protected int _Id;
    public final static Class version = (JAXBVersion.class);
    /**
     * Built on the first createRawValidator call and then shared by all instances.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private static final Class PRIMARY_INTERFACE_CLASS() {
                return icecube.daq.common.channels.locations.End.class;
    }

    public java.lang.String getType() {
                return _Type;
    }

    public void setType(java.lang.String value) {
                _Type = value;
    }

    public boolean isRaw() {
        // An unset raw yields the default: the string "false" passes through the converter hook
        // and parses to false, so a fresh object answers false.
        if (!has_Raw) {
                        return DatatypeConverter.parseBoolean(DatatypeConverterImpl.installHook("false"));
        } else {
                        return _Raw;
        }
    }

    public void setRaw(boolean value) {
                // Setting the flag is what makes serializeAttributes emit the attribute, even when
                // the value is false.
                _Raw = value;
                has_Raw = true;
    }

    public int getId() {
                // Returns 0 when id was never set, the same as an explicit 0; only has_Id tells
                // them apart.
                return _Id;
    }

    public void setId(int value) {
                _Id = value;
                has_Id = true;
    }

    /**
     * The handler writes into this instance directly, so this object is the one filled by
     * unmarshalling.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new icecube.daq.common.channels.locations.impl.EndImpl.Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
                // The error is reported but writing goes on, so an object with no id still gets an
                // id element, holding printInt of the default 0.
                if (!has_Id) {
                        context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "Id"));
                }
                // Children are written in the fixed order type then id, the same order the
                // Unmarshaller expects in states 3 and 6.
                context.startElement("", "type");
                context.endNamespaceDecls();
                context.endAttributes();
                try {
                        context.text(_Type, "Type");
                } catch (java.lang.Exception e) {
                        // Conversion failures go to the shared handler instead of propagating, so
                        // endElement below still closes the element.
                        icecube.icebucket.jaxb.impl.runtime.Util.handlePrintConversionException(this, e, context);
                }
                context.endElement();
                context.startElement("", "id");
                context.endNamespaceDecls();
                context.endAttributes();
                try {
                        context.text(DatatypeConverter.printInt(_Id), "Id");
                } catch (java.lang.Exception e) {
                        icecube.icebucket.jaxb.impl.runtime.Util.handlePrintConversionException(this, e, context);
                }
                context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
                if (!has_Id) {
                        context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "Id"));
                }
                // raw is optional; when has_Raw is false no attribute is written and a reader
                // falls back to false through isRaw.
                if (has_Raw) {
                        context.startAttribute("", "raw");
                        try {
                                context.text(DatatypeConverter.printBoolean(_Raw), "Raw");
                        } catch (java.lang.Exception e) {
                                icecube.icebucket.jaxb.impl.runtime.Util.handlePrintConversionException(this, e, context);
                        }
                        context.endAttribute();
                }
    }

    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
                // Only the id check happens here; every name this class writes uses the empty
                // namespace.
                if (!has_Id) {
                        context.reportError(com.sun.xml.bind.serializer.Util.createMissingObjectError(this, "Id"));
                }
    }

    public Class getPrimaryInterface() {
                return icecube.daq.common.channels.locations.End.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call and reused afterwards, while each call returns a
        // new declaration over it.
        if (schemaFragment == null) {
                        schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * State machine that fills an EndImpl from SAX events:
     * the optional "raw" attribute, then the "type" element, then the id element.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * The object being populated; owner() hands it to the runtime and every eatText method
         * writes into its fields.
         */
        private final EndImpl impl;

        public Unmarshaller(EndImpl impl, UnmarshallingContext context) {
                        super(context, "----------");
                        this.impl = impl;
        }

        /**
         * Same as the public constructor, then overrides whatever state the superclass constructor
         * set with startState.
         */
        protected Unmarshaller(EndImpl impl, UnmarshallingContext context, int startState) {
                        this(impl, context);
                        state = startState;
        }

        public Object owner() {
                        return impl;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
                        int attIdx;
                        // States: 0 start, 1 inside the raw attribute, 2 raw text read, 3 awaiting
                        // type, 4 inside type, 5 type text read, 6 awaiting id, 7 inside id, 8 id
                        // text read, 9 complete.
                        while (true) {
                                switch (state) {
                                case  9 :
                                        // State 9 means this End is complete, so the event belongs
                                        // to the enclosing content and control passes back to the
                                        // parent handler.
                                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                                        return;
                                case  6 :
                                        // The == operator compares references, so a match relies
                                        // on the names arriving as interned strings, as the
                                        // literal constants are.
                                        if (("id" == ___local)&&("" == ___uri)) {
                                                        // The child element's attributes are pushed so they
                                                        // stay in scope until the matching leaveElement pops
                                                        // them.
                                                        context.pushAttributes(__atts, true);
                                                        state = 7;
                                                        return ;
                                        }
                                        break;
                                case  3 :
                                        if (("type" == ___local)&&("" == ___uri)) {
                                                        context.pushAttributes(__atts, true);
                                                        state = 4;
                                                        return ;
                                        }
                                        break;
                                case  0 :
                                        // From the start state any event first consumes a pending
                                        // raw attribute from the current attribute set, moves to 3
                                        // and reruns the switch with the same event; for example,
                                        // raw="true" on the element sets has_Raw, and then a type
                                        // element matches in state 3.
                                        attIdx = context.getAttribute("", "raw");
                                        if (attIdx >= 0) {
                                                        final String $value$ = context.eatAttribute(attIdx);
                                                        eatText1($value$);
                                                        state = 3;
                                                        continue;
                                        }
                                        state = 3;
                                        continue;
                                }
                                break;
                        }
                        // Events that match no state here fall to the superclass, which deals with
                        // unexpected input.
                        super.enterElement(___uri, ___local, ___qname, __atts);
        }

        private void eatText1(final String $value$) throws SAXException {
                        try {
                                // Whitespace is collapsed first, so " true " parses as true; any
                                // exception during parsing goes to handleParseConversionException
                                // and leaves has_Raw unset.
                                impl._Raw = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse($value$));
                                impl.has_Raw = true;
                        } catch (java.lang.Exception e) {
                                handleParseConversionException(e);
                        }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
                        int attIdx;
                        while (true) {
                                switch (state) {
                                case  9 :
                                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                                        return;
                                case  8 :
                                        // Closing id completes the object; from state 9 every
                                        // later event goes to the parent.
                                        if (("id" == ___local)&&("" == ___uri)) {
                                                        context.popAttributes();
                                                        state = 9;
                                                        return ;
                                        }
                                        break;
                                case  5 :
                                        if (("type" == ___local)&&("" == ___uri)) {
                                                        context.popAttributes();
                                                        // After type closes, the machine waits in state 6
                                                        // for the id element.
                                                        state = 6;
                                                        return ;
                                        }
                                        break;
                                case  0 :
                                        // Same start-state step as in enterElement, so a raw
                                        // attribute is picked up whichever callback arrives first.
                                        attIdx = context.getAttribute("", "raw");
                                        if (attIdx >= 0) {
                                                        final String $value$ = context.eatAttribute(attIdx);
                                                        eatText1($value$);
                                                        state = 3;
                                                        continue;
                                        }
                                        state = 3;
                                        continue;
                                }
                                break;
                        }
                        super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
                        while (true) {
                                switch (state) {
                                case  9 :
                                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                                        return;
                                case  0 :
                                        // An explicit raw attribute event moves to state 1 so that
                                        // the following handleText supplies its value; any other
                                        // attribute skips ahead to state 3 and is retried there.
                                        if (("raw" == ___local)&&("" == ___uri)) {
                                                        state = 1;
                                                        return ;
                                        }
                                        state = 3;
                                        continue;
                                }
                                break;
                        }
                        super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
                        int attIdx;
                        while (true) {
                                switch (state) {
                                case  9 :
                                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                                        return;
                                case  2 :
                                        // Closing raw leads to state 3, joining the path taken
                                        // when raw was eaten from the attribute set.
                                        if (("raw" == ___local)&&("" == ___uri)) {
                                                        state = 3;
                                                        return ;
                                        }
                                        break;
                                case  0 :
                                        attIdx = context.getAttribute("", "raw");
                                        if (attIdx >= 0) {
                                                        final String $value$ = context.eatAttribute(attIdx);
                                                        eatText1($value$);
                                                        state = 3;
                                                        continue;
                                        }
                                        state = 3;
                                        continue;
                                }
                                break;
                        }
                        super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(final String value)
            throws SAXException
        {
                        // A RuntimeException from any branch is passed to
                        // handleUnexpectedTextException along with the text that caused it.
                        try {
                                while (true) {
                                        switch (state) {
                                        case  9 :
                                                revertToParentFromText(value);
                                                return;
                                        case  7 :
                                                // Text inside id is parsed as an int, and state 8
                                                // then waits for the closing tag; for example, "\n
                                                // 42 \n" collapses to "42" and sets _Id to 42.
                                                eatText2(value);
                                                state = 8;
                                                return ;
                                        case  4 :
                                                // Only the first text event in state 4 is stored;
                                                // state 5 has no text case and handleText has no
                                                // superclass fallback, so later text is dropped.
                                                eatText3(value);
                                                state = 5;
                                                return ;
                                        case  1 :
                                                eatText1(value);
                                                state = 2;
                                                return ;
                                        case  0 :
                                                int attIdx = context.getAttribute("", "raw");
                                                if (attIdx >= 0) {
                                                        final String $value$ = context.eatAttribute(attIdx);
                                                        eatText1($value$);
                                                        state = 3;
                                                        continue;
                                                }
                                                state = 3;
                                                continue;
                                        }
                                        break;
                                }
                        } catch (RuntimeException e) {
                                handleUnexpectedTextException(value, e);
                        }
        }

        private void eatText2(final String $value$) throws SAXException {
                        try {
                                // Text that parseInt cannot read goes to
                                // handleParseConversionException with has_Id still false, so a
                                // later serialization reports the id as missing.
                                impl._Id = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse($value$));
                                impl.has_Id = true;
                        } catch (java.lang.Exception e) {
                                handleParseConversionException(e);
                        }
        }

        private void eatText3(final String $value$) throws SAXException {
                        try {
                                // Type text is kept verbatim, without the whitespace collapsing
                                // applied to raw and id.
                                impl._Type = $value$;
                        } catch (java.lang.Exception e) {
                                handleParseConversionException(e);
                        }
        }

    }

}
