package icecube.daq.common.channels.locations;

/** Java content class for the locationsType type */
public interface LocationsType {

    /** Gets the value of property Location */
    public java.util.List getLocation();

}
