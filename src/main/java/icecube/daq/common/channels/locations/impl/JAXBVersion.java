package icecube.daq.common.channels.locations.impl;

/** Provides information about the version of the JAXB specification.  */
public class JAXBVersion {

    /** Version of the JAXB specification, <b>1.0.2</b>. */
    public static final String version = "1.0.2";
}
