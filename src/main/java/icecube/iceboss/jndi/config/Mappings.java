package icecube.iceboss.jndi.config;

/** Interface root element to the JAXB runtime */
public interface Mappings extends javax.xml.bind.Element, icecube.iceboss.jndi.config.MappingsType {

}
