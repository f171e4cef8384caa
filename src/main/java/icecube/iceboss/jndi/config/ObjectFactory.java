package icecube.iceboss.jndi.config;

import icecube.iceboss.jndi.config.impl.JAXBVersion;
import icecube.icebucket.jaxb.impl.runtime.DefaultJAXBContextImpl;
import icecube.icebucket.jaxb.impl.runtime.GrammarInfo;
import icecube.icebucket.jaxb.impl.runtime.GrammarInfoImpl;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;
import javax.xml.namespace.QName;

public class ObjectFactory extends DefaultJAXBContextImpl {

    private static HashMap defaultImplementations = new HashMap();
    private static HashMap rootTagMap = new HashMap();

    public static final GrammarInfo grammarInfo = new GrammarInfoImpl(rootTagMap, defaultImplementations, ObjectFactory.class);

    public ObjectFactory() {
        super(grammarInfo);
    }

    public Object newInstance(Class javaContentInterface) throws JAXBException {
        return super.newInstance(javaContentInterface);
    }

    public Object getProperty(String name) throws PropertyException {
        return super.getProperty(name);
    }

    public void setProperty(String name, Object value) throws PropertyException {
        super.setProperty(name, value);
    }

    public final static Class version = JAXBVersion.class;
    // Factory methods for each of Java content interface ...

    /**
     * Create an instance of <tt>MappingsType.MappingType</tt>  (implementation class: {@link icecube.iceboss.jndi.config.impl.MappingsTypeImpl.MappingTypeImpl})
     * @exception JAXBException if an error was encountered while creating the
     *       <tt>MappingType</tt> object
     */
    public icecube.iceboss.jndi.config.MappingsType.MappingType createMappingsTypeMappingType() throws JAXBException {
        return new icecube.iceboss.jndi.config.impl.MappingsTypeImpl.MappingTypeImpl();
    }

    /**
     * Create an instance of <tt>MappingsType.BaseType</tt>  (implementation class: {@link icecube.iceboss.jndi.config.impl.MappingsTypeImpl.BaseTypeImpl})
     * @exception JAXBException if an error was encountered while creating the
     *       <tt>BaseType</tt> object
     */
    public icecube.iceboss.jndi.config.MappingsType.BaseType createMappingsTypeBaseType() throws JAXBException {
        return new icecube.iceboss.jndi.config.impl.MappingsTypeImpl.BaseTypeImpl();
    }

    /**
     * Create an instance of <tt>MappingsType</tt>  (implementation class: {@link icecube.iceboss.jndi.config.impl.MappingsTypeImpl})
     * @exception JAXBException if an error was encountered while creating the
     *       <tt>MappingsType</tt> object
     */
    public icecube.iceboss.jndi.config.MappingsType createMappingsType() throws JAXBException {
        return new icecube.iceboss.jndi.config.impl.MappingsTypeImpl();
    }

    /**
     * Create an instance of <tt>Mappings</tt>  (implementation class: {@link icecube.iceboss.jndi.config.impl.MappingsImpl})
     * @exception JAXBException if an error was encountered while creating the
     *       <tt>Mappings</tt> object
     */
    public icecube.iceboss.jndi.config.Mappings createMappings() throws JAXBException {
        return new icecube.iceboss.jndi.config.impl.MappingsImpl();
    }

    // java content interface to implementation class map
    static {
        defaultImplementations.put(MappingsType.MappingType.class,
            "icecube.iceboss.jndi.config.impl.MappingsTypeImpl$MappingTypeImpl");
        defaultImplementations.put(MappingsType.BaseType.class,
            "icecube.iceboss.jndi.config.impl.MappingsTypeImpl$BaseTypeImpl");
        defaultImplementations.put(MappingsType.class,
            "icecube.iceboss.jndi.config.impl.MappingsTypeImpl");
        defaultImplementations.put(Mappings.class,
            "icecube.iceboss.jndi.config.impl.MappingsImpl");
    }

    // element tag to java interface class map
    static {
        rootTagMap.put(new QName("", "mappings"), Mappings.class);
    }
}
