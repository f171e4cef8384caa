/*
 * Converts between XML mapping configuration and Java objects in both directions. MappingsTypeImpl
 * holds an optional base pair (from, to) and a list of mapping entries (from-name, optional
 * to-name), and the nested BaseTypeImpl and MappingTypeImpl hold those parts. Each class writes
 * itself out through serializeBody and reads itself back through a nested Unmarshaller, a numbered
 * state machine driven by SAX element, attribute and text events. The outer handler creates a
 * child handler for the base and for each mapping, and each child hands control back through the
 * revertToParent calls. Each class also builds a validator from a grammar that is cached in a
 * static field.
 */
package icecube.iceboss.jndi.config.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import icecube.iceboss.jndi.config.MappingsType;
import icecube.icebucket.jaxb.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallableObject;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallingContext;
import icecube.icebucket.jaxb.impl.runtime.UnmarshallingEventHandler;
import icecube.icebucket.jaxb.impl.runtime.Util;
import icecube.icebucket.jaxb.impl.runtime.ValidatableObject;
import icecube.icebucket.jaxb.impl.runtime.XMLSerializable;
import icecube.icebucket.jaxb.impl.runtime.XMLSerializer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Root of the structure: _Base may be null, and _Mapping holds the mapping entries in document
 * order, which is also the order they are written back out.
 */
public class MappingsTypeImpl
    implements MappingsType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Null when the document had no base element; serializeBody then writes no base element.
     */
    protected BaseType _Base;
    /**
     * The unmarshaller appends one MappingTypeImpl per mapping element here, so index order
     * matches document order.
     */
    protected ListImpl  _Mapping = new ListImpl(new ArrayList());
    public final static Class version = (icecube.iceboss.jndi.config.impl.JAXBVersion.class);

    private static Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return MappingsType.class;
    }

    public BaseType getBase() {
        return _Base;
    }

    public void setBase(BaseType value) {
        _Base = value;
    }

    /**
     * Returns the field itself, not a copy, so callers add or remove entries directly and the
     * changes show up in the next serializeBody; there is no setter.
     */
    public List getMapping() {
        return _Mapping;
    }

    /**
     * Each call makes a fresh handler bound to this object, and it fills _Base and _Mapping as
     * parse events arrive.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * Writes base before the mappings, the same order the Unmarshaller accepts, so the output can
     * be read back by this class.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int idx_2 = 0;
        int len_2 = _Mapping.size();
        if (_Base!= null) {
            // Each child element goes through the same fixed sequence: start tag, namespace URIs,
            // end of namespace declarations, attributes, end of attributes, body, end tag; the
            // serializer needs these calls in this order.
            context.startElement("", "base");
            context.childAsURIs(((JAXBObject) _Base), "Base");
            context.endNamespaceDecls();
            context.childAsAttributes(((JAXBObject) _Base), "Base");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _Base), "Base");
            context.endElement();
        }
        // idx_0 and idx_1 are copies of idx_2, so the URI, attribute and body calls all read the
        // same entry and only idx_2 moves the loop on; with two mappings, the first pass reads
        // index 0 three times and leaves idx_2 at 1.
        while (idx_2!= len_2) {
            context.startElement("", "mapping");
            int idx_0 = idx_2;
            context.childAsURIs(((JAXBObject) _Mapping.get(idx_0++)), "Mapping");
            context.endNamespaceDecls();
            int idx_1 = idx_2;
            context.childAsAttributes(((JAXBObject) _Mapping.get(idx_1++)), "Mapping");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _Mapping.get(idx_2++)), "Mapping");
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int len_2 = _Mapping.size();
        for (int i_2 = 0; i_2!= len_2; i_2 ++) {
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int len_3 = _Mapping.size();
        for (int i_3 = 0; i_3!= len_3; i_3 ++) {
        }
    }

    public Class getPrimaryInterface() {
        return MappingsType.class;
    }

    /**
     * The grammar is deserialized on the first call and kept in the static field for every later
     * instance; each call still returns a new REDocumentDeclaration around it.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize((
                ""));
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * States: 0 looks for an optional base, 1 is inside base, 2 means the base child has returned,
     * 3 looks for the first mapping, 4 is inside a mapping, 5 means the mapping child has
     * returned, 6 either accepts another mapping or hands control to the parent. Example: base,
     * mapping, mapping runs 0, 1, 2, 3, 4, 5, 6, 4, 5, 6.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        private final MappingsTypeImpl outer;

        public Unmarshaller(MappingsTypeImpl owner, UnmarshallingContext context) {
            super(context, "-------");
            this.outer = owner;
        }

        /**
         * Lets a caller resume the machine at a given state number instead of the starting one.
         */
        protected Unmarshaller(MappingsTypeImpl owner, UnmarshallingContext context, int startState) {
            this(owner, context);
            state = startState;
        }

        public Object owner() {
            return this.outer;
        }

        /**
         * The loop with continue replays the same event after skipping an optional part, and break
         * passes an element that does not fit the current state to the superclass.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case 0:
                        // The names are compared with ==, so a match depends on the parser handing
                        // over the same interned String instances as these literals.
                        if ("base" == ___local && "" == ___uri) {
                            // The attributes pushed here are popped in leaveElement at state 2, so
                            // each push must stay paired with that pop.
                            context.pushAttributes(attrs, false);
                            state = 1;
                            return ;
                        }
                        // No base element, so skip to state 3 and test the same element as a first
                        // mapping.
                        state = 3;
                        continue;
                    case 1:
                        if ("from" == ___local && "" == ___uri) {
                            // The child BaseTypeImpl handler takes the from element. State 2 is
                            // where this handler resumes once the child returns, which is why
                            // leaveElement handles state 2.
                            outer._Base = ((BaseTypeImpl) spawnChildFromEnterElement(BaseTypeImpl.class, 2, ___uri, ___local, ___qname, attrs));
                            return ;
                        }
                        break;
                    case 3:
                        if ("mapping" == ___local && "" == ___uri) {
                            context.pushAttributes(attrs, false);
                            state = 4;
                            return ;
                        }
                        // Zero mappings are allowed: go to state 6 and let it decide on the same
                        // element.
                        state = 6;
                        continue;
                    case 4:
                        if ("from-name" == ___local && "" == ___uri) {
                            // Each new MappingTypeImpl is appended, and its handler resumes this
                            // one in state 5.
                            outer._Mapping.add(((MappingTypeImpl) spawnChildFromEnterElement(MappingTypeImpl.class, 5, ___uri, ___local, ___qname, attrs)));
                            return ;
                        }
                        break;
                    case 6:
                        // Another mapping re-enters state 4, so any number of mappings can follow
                        // one another.
                        if ("mapping" == ___local && "" == ___uri) {
                            context.pushAttributes(attrs, false);
                            state = 4;
                            return ;
                        }
                        // Any other element belongs to the enclosing content, so the event is
                        // passed back to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                        return ;
                    default:
                        break;
                }
                super.enterElement(___uri, ___local, ___qname, attrs);
                return ;
            }
        }

        /**
         * A closing tag in state 0 or 3 means the optional parts are absent; the machine steps to
         * 6 and passes the tag to the parent.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case 0:
                        state = 3;
                        continue;
                    case 2:
                        // </base> only ends here after the child handler has returned and set
                        // state 2.
                        if ("base" == ___local && "" == ___uri) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case 3:
                        state = 6;
                        continue;
                    case 5:
                        // Closing a mapping leaves the machine in state 6, ready for another
                        // mapping or for the parent.
                        if ("mapping" == ___local && "" == ___uri) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case 6:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * This element has no attributes of its own. In state 0 or 3 an attribute event means the
         * content is complete, so the machine steps to 6 and passes the event back.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case 0:
                        state = 3;
                        continue;
                    case 3:
                        state = 6;
                        continue;
                    case 6:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case 0:
                        state = 3;
                        continue;
                    case 3:
                        state = 6;
                        continue;
                    case 6:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.leaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        /**
         * Text in state 0 or 3 advances to 6 and goes to the parent. In every other state it is
         * dropped without error.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        case 0:
                            state = 3;
                            continue;
                        case 3:
                            state = 6;
                            continue;
                        case 6:
                            revertToParentFromText(value);
                            return ;
                        default:
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                // A RuntimeException raised while handling text is passed to
                // handleUnexpectedTextException instead of escaping.
                handleUnexpectedTextException(value, e);
            }
        }

    }

    /**
     * One mapping entry: from-name is required and to-name is optional.
     */
    public static class MappingTypeImpl
        implements MappingsType.MappingType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
    {

        /**
         * Null when no to-name element was read; serializeBody then omits the element.
         */
        protected String _ToName;
        protected String _FromName;
        public final static Class version = (icecube.iceboss.jndi.config.impl.JAXBVersion.class);

        private static Grammar schemaFragment;

        private final static Class PRIMARY_INTERFACE_CLASS() {
            return MappingsType.MappingType.class;
        }

        public String getToName() {
            return _ToName;
        }

        public void setToName(String value) {
            _ToName = value;
        }

        public String getFromName() {
            return _FromName;
        }

        public void setFromName(String value) {
            _FromName = value;
        }

        public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
            return new Unmarshaller(this, context);
        }

        /**
         * from-name is written even when _FromName is null, while to-name is written only when it
         * has a value. Conversion errors go to Util.handlePrintConversionException instead of
         * being thrown from here.
         */
        public void serializeBody(XMLSerializer context)
            throws SAXException
        {
            context.startElement("", "from-name");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_FromName, "FromName");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
            // Omitting a null to-name keeps the round trip consistent: reading the output back
            // leaves _ToName null again.
            if (_ToName!= null) {
                context.startElement("", "to-name");
                context.endNamespaceDecls();
                context.endAttributes();
                try {
                    context.text(_ToName, "ToName");
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                context.endElement();
            }
        }

        public void serializeAttributes(XMLSerializer context)
            throws SAXException
        {
        }

        public void serializeURIs(XMLSerializer context)
            throws SAXException
        {
        }

        public Class getPrimaryInterface() {
            return MappingsType.MappingType.class;
        }

        /**
         * Same lazy, shared grammar caching as in the outer class, kept in this class's own static
         * field.
         */
        public DocumentDeclaration createRawValidator() {
            if (schemaFragment == null) {
                schemaFragment = SchemaDeserializer.deserialize((
                    ""));
            }
            return new REDocumentDeclaration(schemaFragment);
        }

        /**
         * States: 0 needs from-name, 1 takes its text, 2 waits for its end tag, 3 looks for an
         * optional to-name, 4 takes its text, 5 waits for its end tag, 6 hands control back to
         * MappingsTypeImpl's handler.
         */
        public static class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl
        {

            private final MappingTypeImpl outer;

            public Unmarshaller(MappingTypeImpl owner, UnmarshallingContext context) {
                super(context, "-------");
                this.outer = owner;
            }

            protected Unmarshaller(MappingTypeImpl owner, UnmarshallingContext context, int startState) {
                this(owner, context);
                state = startState;
            }

            public Object owner() {
                return this.outer;
            }

            public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
                throws SAXException
            {
                while (true) {
                    switch (state) {
                        case 0:
                            // from-name is required: this case uses break rather than continue, so
                            // any other element goes to the superclass.
                            if ("from-name" == ___local && "" == ___uri) {
                                context.pushAttributes(attrs, true);
                                state = 1;
                                return ;
                            }
                            break;
                        case 3:
                            if ("to-name" == ___local && "" == ___uri) {
                                context.pushAttributes(attrs, true);
                                state = 4;
                                return ;
                            }
                            // No to-name, so move to state 6 and replay the element there, which
                            // hands it to the parent.
                            state = 6;
                            continue;
                        case 6:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                            return ;
                        default:
                            break;
                    }
                    super.enterElement(___uri, ___local, ___qname, attrs);
                    return ;
                }
            }

            public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException
            {
                while (true) {
                    switch (state) {
                        case 2:
                            // The closing from-name tag pops the attributes pushed at state 0 and
                            // opens the optional to-name step.
                            if ("from-name" == ___local && "" == ___uri) {
                                context.popAttributes();
                                state = 3;
                                return ;
                            }
                            break;
                        // A closing tag in state 3 is the end of the enclosing mapping, reached
                        // with no to-name. The machine steps to 6 so the parent gets the tag and
                        // pops its own attributes in its state 5.
                        case 3:
                            state = 6;
                            continue;
                        case 5:
                            if ("to-name" == ___local && "" == ___uri) {
                                context.popAttributes();
                                state = 6;
                                return ;
                            }
                            break;
                        case 6:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return ;
                        default:
                            break;
                    }
                    super.leaveElement(___uri, ___local, ___qname);
                    return ;
                }
            }

            public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException
            {
                while (true) {
                    switch (state) {
                        case 3:
                            state = 6;
                            continue;
                        case 6:
                            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                            return ;
                        default:
                            super.enterAttribute(___uri, ___local, ___qname);
                            return ;
                    }
                }
            }

            public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException
            {
                while (true) {
                    switch (state) {
                        case 3:
                            state = 6;
                            continue;
                        case 6:
                            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                            return ;
                        default:
                            super.leaveAttribute(___uri, ___local, ___qname);
                            return ;
                    }
                }
            }

            /**
             * State 1 stores the from-name text and state 4 stores the to-name text, and each
             * advances so the matching end tag is expected next.
             */
            public void handleText(String value)
                throws SAXException
            {
                try {
                    while (true) {
                        switch (state) {
                            case 1:
                                eatText1(value);
                                state = 2;
                                return ;
                            case 3:
                                state = 6;
                                continue;
                            case 4:
                                eatText2(value);
                                state = 5;
                                return ;
                            case 6:
                                revertToParentFromText(value);
                                return ;
                            default:
                                return ;
                        }
                    }
                } catch (RuntimeException e) {
                    handleUnexpectedTextException(value, e);
                }
            }

            /**
             * The text is stored as it arrives, with no conversion. Any exception is passed to
             * handleParseConversionException.
             */
            private void eatText1(String value)
                throws SAXException
            {
                try {
                    outer._FromName = value;
                } catch (Exception e) {
                    handleParseConversionException(e);
                }
            }

            /**
             * Stores the to-name text in the same way, as it arrives.
             */
            private void eatText2(String value)
                throws SAXException
            {
                try {
                    outer._ToName = value;
                } catch (Exception e) {
                    handleParseConversionException(e);
                }
            }

        }

    }

    /**
     * A base pair in which both from and to are required, and from must come first.
     */
    public static class BaseTypeImpl
        implements MappingsType.BaseType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
    {

        protected String _From;
        protected String _To;
        public final static Class version = (icecube.iceboss.jndi.config.impl.JAXBVersion.class);

        private static Grammar schemaFragment;

        private final static Class PRIMARY_INTERFACE_CLASS() {
            return MappingsType.BaseType.class;
        }

        public String getFrom() {
            return _From;
        }

        public void setFrom(String value) {
            _From = value;
        }

        public String getTo() {
            return _To;
        }

        public void setTo(String value) {
            _To = value;
        }

        public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
            return new Unmarshaller(this, context);
        }

        /**
         * Both elements are always written, from before to, in the order the Unmarshaller
         * requires.
         */
        public void serializeBody(XMLSerializer context)
            throws SAXException
        {
            context.startElement("", "from");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_From, "From");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
            context.startElement("", "to");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_To, "To");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }

        public void serializeAttributes(XMLSerializer context)
            throws SAXException
        {
        }

        public void serializeURIs(XMLSerializer context)
            throws SAXException
        {
        }

        public Class getPrimaryInterface() {
            return MappingsType.BaseType.class;
        }

        public DocumentDeclaration createRawValidator() {
            if (schemaFragment == null) {
                schemaFragment = SchemaDeserializer.deserialize((
                    ""));
            }
            return new REDocumentDeclaration(schemaFragment);
        }

        /**
         * States: 0 needs from, 1 takes its text, 2 waits for </from>, 3 needs to, 4 takes its
         * text, 5 waits for </to>, 6 hands control back to MappingsTypeImpl's handler, which
         * resumes in its state 2.
         */
        public static class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl
        {

            private final BaseTypeImpl outer;

            public Unmarshaller(BaseTypeImpl owner, UnmarshallingContext context) {
                super(context, "-------");
                this.outer = owner;
            }

            protected Unmarshaller(BaseTypeImpl owner, UnmarshallingContext context, int startState) {
                this(owner, context);
                state = startState;
            }

            public Object owner() {
                return this.outer;
            }

            /**
             * There is no retry loop, because this type has no optional parts: each state accepts
             * exactly one element, and anything else goes to the superclass.
             */
            public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
                throws SAXException
            {
                switch (state) {
                    case 0:
                        if ("from" == ___local && "" == ___uri) {
                            context.pushAttributes(attrs, true);
                            state = 1;
                            return ;
                        }
                        break;
                    case 3:
                        // After </from>, only a to element is accepted.
                        if ("to" == ___local && "" == ___uri) {
                            context.pushAttributes(attrs, true);
                            state = 4;
                            return ;
                        }
                        break;
                    case 6:
                        revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                        return ;
                    default:
                        break;
                }
                super.enterElement(___uri, ___local, ___qname, attrs);
            }

            public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException
            {
                switch (state) {
                    case 2:
                        if ("from" == ___local && "" == ___uri) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case 5:
                        if ("to" == ___local && "" == ___uri) {
                            context.popAttributes();
                            // After </to> the machine is done, and the next event, the closing
                            // base tag, is passed to the parent.
                            state = 6;
                            return ;
                        }
                        break;
                    case 6:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
            }

            /**
             * Attribute events are handed back only in state 6; in every earlier state they go to
             * the superclass.
             */
            public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException
            {
                switch (state) {
                    case 6:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
            }

            public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException
            {
                switch (state) {
                    case 6:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
            }

            /**
             * The helper names do not follow state order: state 1 (inside from) calls eatText2,
             * which sets _From, and state 4 (inside to) calls eatText1, which sets _To.
             */
            public void handleText(String value)
                throws SAXException
            {
                try {
                    switch (state) {
                        case 1:
                            eatText2(value);
                            state = 2;
                            return ;
                        case 4:
                            eatText1(value);
                            state = 5;
                            return ;
                        case 6:
                            revertToParentFromText(value);
                            return ;
                        default:
                            return ;
                    }
                } catch (RuntimeException e) {
                    handleUnexpectedTextException(value, e);
                }
            }

            /**
             * Stores the text of the to element as it arrives; any exception is passed to
             * handleParseConversionException.
             */
            private void eatText1(String value)
                throws SAXException
            {
                try {
                    outer._To = value;
                } catch (Exception e) {
                    handleParseConversionException(e);
                }
            }

            private void eatText2(String value)
                throws SAXException
            {
                try {
                    outer._From = value;
                } catch (Exception e) {
                    handleParseConversionException(e);
                }
            }

        }

    }

}
