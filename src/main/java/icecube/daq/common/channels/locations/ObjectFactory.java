package icecube.daq.common.channels.locations;

import icecube.icebucket.jaxb.impl.runtime.DefaultJAXBContextImpl;
import icecube.icebucket.jaxb.impl.runtime.GrammarInfo;
import icecube.icebucket.jaxb.impl.runtime.GrammarInfoImpl;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;

@SuppressWarnings("all")

public class ObjectFactory
    extends DefaultJAXBContextImpl
{
    /**
     * Keys are interface classes. Values are implementation class names.
     */
    private static java.util.HashMap defaultImplementations;
    private static java.util.HashMap rootTagMap;
    public static final GrammarInfo grammarInfo;
    public final static Class version;

    /**
     * Caches filled lazily by the static block, each through loadClass.
     */
    static Class objectFactoryClass;
    static Class jaxbVersionClass;
    static Class addressClass;
    static Class endClass;
    static Class locationClass;
    static Class locationsTypeClass;
    static Class locationsClass;

    static {
        defaultImplementations = new java.util.HashMap();
        rootTagMap = new java.util.HashMap();
        // The two maps are passed in while still empty and are filled below. The puts must stay in
        // this static block so they finish before any ObjectFactory is constructed.
        grammarInfo = new GrammarInfoImpl(rootTagMap, defaultImplementations,
                                           (ObjectFactory.objectFactoryClass == null)?
                                               (ObjectFactory.objectFactoryClass = ObjectFactory.loadClass("icecube.daq.common.channels.locations.ObjectFactory")):
                                               ObjectFactory.objectFactoryClass);
        // Loading impl.JAXBVersion here makes initialization fail early if that class is absent.
        version = (ObjectFactory.jaxbVersionClass == null)?
            (ObjectFactory.jaxbVersionClass = ObjectFactory.loadClass("icecube.daq.common.channels.locations.impl.JAXBVersion")):
            ObjectFactory.jaxbVersionClass;
        // Each key is a content interface and each value is the name of its implementation class,
        // held as a string. The null checks only matter on first use; here every field starts
        // null, so each class loads once.
        defaultImplementations.put((( addressClass == null )?( addressClass = ObjectFactory.loadClass("icecube.daq.common.channels.locations.Address")):( addressClass)), "icecube.daq.common.channels.locations.impl.AddressImpl");
        defaultImplementations.put((( endClass == null )?( endClass = ObjectFactory.loadClass("icecube.daq.common.channels.locations.End")):( endClass)), "icecube.daq.common.channels.locations.impl.EndImpl");
        defaultImplementations.put((( locationClass == null )?( locationClass = ObjectFactory.loadClass("icecube.daq.common.channels.locations.Location")):( locationClass)), "icecube.daq.common.channels.locations.impl.LocationImpl");
        defaultImplementations.put((( locationsTypeClass == null )?( locationsTypeClass = ObjectFactory.loadClass("icecube.daq.common.channels.locations.LocationsType")):( locationsTypeClass)), "icecube.daq.common.channels.locations.impl.LocationsTypeImpl");
        defaultImplementations.put((( locationsClass == null )?( locationsClass = ObjectFactory.loadClass("icecube.daq.common.channels.locations.Locations")):( locationsClass)), "icecube.daq.common.channels.locations.impl.LocationsImpl");
        // Only the unqualified element "locations" is registered as a root tag, mapped to
        // Locations. This reuses the locationsClass that the line above already loaded.
        rootTagMap.put(new javax.xml.namespace.QName("", "locations"), (( locationsClass == null )?( locationsClass = ObjectFactory.loadClass("icecube.daq.common.channels.locations.Locations")):( locationsClass)));
    }

    /**
     *
     * Constructor
     *
     */
    public ObjectFactory() {
        // Every instance shares the single static grammarInfo built above.
        super(grammarInfo);
    }

    /**
     *
     * Create a new instance of a class that implements a content interface (or one
     * of the super interfaces of a content interface).
     *
     * @param javaContentInterface Java class that implements a content interface (or one of it's super interfaces).
     * 
     * @return the new instance.
     * @throws JAXBException if an error occurs while creating the new instance.
     * @see #getProperty(java.lang.String)
     * @see #setProperty(java.lang.String, java.lang.Object)
     * 
     */
    public Object newInstance(final Class javaContentInterface)
        throws javax.xml.bind.JAXBException
    {
        return super.newInstance(javaContentInterface);
    }

    /**
     *
     * Returns the value of the named property.
     * 
     * @param name the property name.
     * 
     * @return the property.
     * @throws PropertyException if an an error occurs obtaining the property.
     * 
     */
    public Object getProperty(final String name)
        throws javax.xml.bind.PropertyException
    {
        return super.getProperty(name);
    }

    /**
     *
     * Sets the value of the named property.
     * 
     * @param name the property name.
     * @param value the property value.
     * 
     * @throws PropertyException if an an error occurs setting the property.
     */
    public void setProperty(final String name, final Object value)
        throws javax.xml.bind.PropertyException
    {
        super.setProperty(name, value);
    }


    /**
     * Create an instance of {@link icecube.daq.common.channels.locations.Address}
     * @return {@link icecube.daq.common.channels.locations.Address} object
     * 
     */
    public icecube.daq.common.channels.locations.Address createAddress()
        throws JAXBException
    {
        // Builds AddressImpl directly, without looking it up in defaultImplementations. The other
        // create methods do the same for their own types.
        return new icecube.daq.common.channels.locations.impl.AddressImpl();
    }


    /**
     * Create an instance of {@link icecube.daq.common.channels.locations.End}
     * @return {@link icecube.daq.common.channels.locations.End} object
     * 
     */
    public icecube.daq.common.channels.locations.End createEnd()
        throws JAXBException
    {
        return new icecube.daq.common.channels.locations.impl.EndImpl();
    }


    /**
     * Create an instance of {@link icecube.daq.common.channels.locations.Location}
     * @return {@link icecube.daq.common.channels.locations.Location} object
     * 
     */
    public icecube.daq.common.channels.locations.Location createLocation()
        throws JAXBException
    {
        return new icecube.daq.common.channels.locations.impl.LocationImpl();
    }


    /**
     * Create an instance of {@link icecube.daq.common.channels.locations.LocationsType}
     * @return {@link icecube.daq.common.channels.locations.LocationsType} object
     * 
     */
    public icecube.daq.common.channels.locations.LocationsType createLocationsType()
        throws JAXBException
    {
        return new icecube.daq.common.channels.locations.impl.LocationsTypeImpl();
    }


    /**
     * Create an instance of {@link icecube.daq.common.channels.locations.Locations}
     * @return {@link icecube.daq.common.channels.locations.Locations} object
     * 
     */
    public icecube.daq.common.channels.locations.Locations createLocations()
        throws JAXBException
    {
        return new icecube.daq.common.channels.locations.impl.LocationsImpl();
    }

    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError, an unchecked Error,
     * because the static initializer calls this and cannot throw checked exceptions. A missing
     * class therefore stops this class from initializing at all.
     */
    static java.lang.Class loadClass(final java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

}
