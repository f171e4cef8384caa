package icecube.daq.common.channels.locations;

/** Java content class for the location type: an address and the ends reached there */
public interface Location {

    /** Gets the value of property Address */
    public icecube.daq.common.channels.locations.Address getAddress();

    /** Sets the value of property Address
    * @see #getAddress() **/
    public void setAddress(icecube.daq.common.channels.locations.Address value);

    /** Gets the value of property End */
    public java.util.List getEnd();

}
