/*
 * Holds a host string, an optional BigInteger port and an optional raw flag, and converts them to
 * and from XML through the icebucket JAXB runtime. The getters and setters work on protected
 * fields, and the nested Unmarshaller writes those same fields directly as it consumes SAX events.
 * Output is split between serializeAttributes, which writes raw, and serializeBody, which writes
 * host and then port, all as unqualified names. The has_Raw flag is used in both directions, so an
 * unset raw reads as false but is left out of the output.
 */
package icecube.daq.common.channels.locations.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.DatatypeConverterImpl;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;

import icecube.daq.common.channels.locations.Address;
import icecube.icebucket.jaxb.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallableObject;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallingContext;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallingEventHandler;
import icecube.icebucket.jaxb.impl.runtime.Util;
import icecube.icebucket.jaxb.impl.runtime.ValidatableObject;
import icecube.icebucket.jaxb.impl.runtime.XMLSerializable;
import icecube.icebucket.jaxb.impl.runtime.XMLSerializer;

import java.math.BigInteger;

import javax.xml.bind.DatatypeConverter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public class AddressImpl
    implements Address, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    protected String _Host;
    // Records whether raw was given explicitly, by setRaw or by a parsed attribute. This separates
    // an explicit false from the default false; _Raw alone cannot tell them apart.
    protected  boolean has_Raw;
    protected  boolean _Raw;
    // A null value means no port, and serializeBody then leaves out the port element.
    protected BigInteger _Port;
    public final static Class version = (icecube.daq.common.channels.locations.impl.JAXBVersion.class);

    private static com.sun.msv.grammar.Grammar schemaFragment;
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return (Address.class);
    }

    public String getHost() {
        return _Host;
    }

    public void setHost(String value) {
        _Host = value;
    }

    public boolean isRaw() {
        // When raw was never set, this returns the schema default parsed from the literal "false"
        // and ignores the stored _Raw.
        if (!has_Raw) {
            return DatatypeConverter.parseBoolean(DatatypeConverterImpl.installHook("false"));
        } else {
            return _Raw;
        }
    }

    public void setRaw(boolean value) {
        _Raw = value;
        // Setting the flag here means even an explicit false is later written out as raw="false"
        // by serializeAttributes.
        has_Raw = true;
    }

    public BigInteger getPort() {
        return _Port;
    }

    public void setPort(BigInteger value) {
        _Port = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new AddressImpl.Unmarshaller(this, context);
    }

    // Writes the child elements in the order the Unmarshaller expects them: host, then port.
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The host element is written without any null check on _Host. Only port is conditional.
        context.startElement("", "host");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Host, "Host");
        } catch (Exception e) {
            // A failed conversion is handed to the runtime utility instead of being thrown from
            // here, and serialization goes on with endElement.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
        if (_Port!= null) {
            context.startElement("", "port");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(DatatypeConverter.printInteger(_Port), "Port");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // Raw is written only when it was set explicitly, so an object whose raw was only
        // defaulted produces no raw attribute.
        if (has_Raw) {
            context.startAttribute("", "raw");
            try {
                context.text(DatatypeConverter.printBoolean(_Raw), "Raw");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    // This method is left empty; every element and attribute this class writes uses the empty
    // namespace.
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (Address.class);
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call and kept in the static field, so every later call
        // and every instance reuses it.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * State machine that fills an AddressImpl from SAX events:
     * optional "raw" attribute, then "host" element, then optional "port" element.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * The object being filled; each eatText helper writes its fields directly.
         */
        private final AddressImpl address;

        public Unmarshaller(AddressImpl obj, UnmarshallingContext context) {
            super(context, "----------");
            this.address = obj;
        }

        /**
         * Lets a caller start the machine at a given state instead of 0, for example when resuming
         * partway through the content.
         */
        protected Unmarshaller(AddressImpl obj, UnmarshallingContext context, int startState) {
            this(obj, context);
            state = startState;
        }

        public Object owner() {
            return address;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            // The loop lets a state change and then re-dispatch the same event. Continue re-runs
            // the switch, while break drops to the superclass handler.
            do {
                switch (state) {
                    // Whatever event arrives first, state 0 first pulls the raw attribute, if any,
                    // from the context's current attributes. It then moves to state 3 and handles
                    // the event again. The leaveElement, leaveAttribute and handleText methods
                    // repeat this case.
                    case  0 :
                        attIdx = context.getAttribute("", "raw");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText1(v);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  6 :
                        // Names are compared with ==, by reference, so a match needs the parser to
                        // pass the same String instances as these literals.
                        if (("port" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return;
                        }
                        // Port is optional, so any element other than port ends this object and
                        // passes control to state 9.
                        state = 9;
                        continue;
                    case  3 :
                        if (("host" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return;
                        }
                        // In state 3 anything other than host breaks to the superclass handler;
                        // host is not optional.
                        break;
                    case  9 :
                        // State 9 means this object is complete. The event belongs to the
                        // enclosing element and is handed back to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                }
                break;
            } while (true);
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        private void eatText1(String value)
            throws SAXException
        {
            try {
                // Whitespace is collapsed before parsing, so " true " is accepted as true.
                address._Raw = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(value));
                // has_Raw is set only after parseBoolean succeeds. On a conversion error the flag
                // keeps its previous value.
                address.has_Raw = true;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Closing tags move the machine forward. Leaving host goes from 5 to 6, and leaving port
         * goes from 8 to 9, each popping the attributes pushed on entry.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            do {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "raw");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText1(v);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  9 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    case  8 :
                        if (("port" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return;
                        }
                        break;
                    // A closing tag seen in state 6 belongs to the parent, meaning no port was
                    // present. The machine moves to 9 so the event is reverted to the parent.
                    case  6 :
                        state = 9;
                        continue;
                    case  5 :
                        if (("host" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return;
                        }
                        break;
                }
                break;
            } while (true);
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            do {
                switch (state) {
                    case  0 :
                        // A raw attribute arriving as its own event goes to state 1; its value
                        // then comes through handleText and its end through leaveAttribute.
                        if (("raw" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return;
                        }
                        state = 3;
                        continue;
                    case  9 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    case  6 :
                        state = 9;
                        continue;
                }
                break;
            } while (true);
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            do {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "raw");
                        if (attIdx >= 0) {
                            String v = context.eatAttribute(attIdx);
                            eatText1(v);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    // State 2 is reached after the raw value was read in state 1. Closing raw
                    // moves on to expect host.
                    case  2 :
                        if (("raw" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return;
                        }
                        break;
                    case  9 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    case  6 :
                        state = 9;
                        continue;
                }
                break;
            } while (true);
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text is routed by state: state 1 holds the raw value, state 4 the host and state 7 the
         * port. Each moves to the matching "after text" state (2, 5 or 8).
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                do {
                    switch (state) {
                        case  0 :
                            int attIdx = context.getAttribute("", "raw");
                            if (attIdx >= 0) {
                                String v = context.eatAttribute(attIdx);
                                eatText1(v);
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        // Trace for host "h" then port " 80 ": state 4 stores "h" and moves to 5.
                        // Closing host gives 6, opening port gives 7, and state 7 stores 80 and
                        // moves to 8.
                        case  4 :
                            eatText2(value);
                            state = 5;
                            return;
                        case  1 :
                            eatText1(value);
                            state = 2;
                            return;
                        case  6 :
                            state = 9;
                            continue;
                        case  9 :
                            revertToParentFromText(value);
                            return;
                        case  7 :
                            eatText3(value);
                            state = 8;
                            return;
                    }
                    break;
                } while (true);
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText2(String value)
            throws SAXException
        {
            try {
                // Host text is stored exactly as received, without the whitespace collapse applied
                // to raw and port.
                address._Host = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText3(String value)
            throws SAXException
        {
            try {
                // parseInteger takes the collapsed text, so " 80 " becomes BigInteger 80. Text
                // that is not an integer goes to handleParseConversionException and leaves _Port
                // unchanged.
                address._Port = DatatypeConverter.parseInteger(WhiteSpaceProcessor.collapse(value));
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
