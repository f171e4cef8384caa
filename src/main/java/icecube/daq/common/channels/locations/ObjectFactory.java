package icecube.daq.common.channels.locations;

import icecube.daq.common.channels.locations.impl.JAXBVersion;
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

    static {
        defaultImplementations = new java.util.HashMap();
        rootTagMap = new java.util.HashMap();
        // The two maps are passed in while still empty and are filled below. The puts must stay in
        // this static block so they finish before any ObjectFactory is constructed.
        grammarInfo = new GrammarInfoImpl(rootTagMap, defaultImplementations, ObjectFactory.class);
        version = JAXBVersion.class;
        // Each key is a content interface and each value is the name of its implementation class,
        // held as a string.
        defaultImplementations.put(Address.class, "icecube.daq.common.channels.locations.impl.AddressImpl");
        defaultImplementations.put(End.class, "icecube.daq.common.channels.locations.impl.EndImpl");
        defaultImplementations.put(Location.class, "icecube.daq.common.channels.locations.impl.LocationImpl");
        defaultImplementations.put(LocationsType.class, "icecube.daq.common.channels.locations.impl.LocationsTypeImpl");
        defaultImplementations.put(Locations.class, "icecube.daq.common.channels.locations.impl.LocationsImpl");
        // Only the unqualified element "locations" is registered as a root tag, mapped to
        // Locations.
        rootTagMap.put(new javax.xml.namespace.QName("", "locations"), Locations.class);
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

}
