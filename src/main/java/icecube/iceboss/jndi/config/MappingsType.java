package icecube.iceboss.jndi.config;

import java.util.List;

public interface MappingsType {

    interface MappingType {

        /** Gets the value of property ToName */
        public java.lang.String getToName();

        /** Sets the value of property ToName
        * @see #getToName() **/
        public void setToName(java.lang.String value);

        /** Gets the value of property FromName */
        public java.lang.String getFromName();

        /** Sets the value of property FromName
        * @see #getFromName() **/
        public void setFromName(java.lang.String value);

    }

    interface BaseType {

        /** Gets the value of property From */
        public java.lang.String getFrom();

        /** Sets the value of property From
        * @see #getFrom() **/
        public void setFrom(java.lang.String value);

        /** Gets the value of property To */
        public java.lang.String getTo();

        /** Sets the value of property To
        * @see #getTo() **/
        public void setTo(java.lang.String value);

    }

    /** Gets the value of property Base */
    public BaseType getBase();

    /** Sets the value of property Base
    * @see #getBase() **/
    public void setBase(BaseType value);

    /** Gets the live list of Mapping entries */
    public List getMapping();

}
