package icecube.daq.common.channels.locations;

/** Interface root element to the JAXB runtime */
public interface Locations extends javax.xml.bind.Element, icecube.daq.common.channels.locations.LocationsType {

}
