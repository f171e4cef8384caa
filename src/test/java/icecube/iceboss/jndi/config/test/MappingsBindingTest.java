package icecube.iceboss.jndi.config.test;

import icecube.iceboss.jndi.config.Mappings;
import icecube.iceboss.jndi.config.MappingsType;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;

import junit.framework.TestCase;

/**
 * The &lt;mappings&gt; document through its JAXB 1.0 binding, both ways.
 */
public class MappingsBindingTest extends TestCase {

    private static final String DOCUMENT = "<mappings>"
        + "<base><from>src</from><to>dst</to></base>"
        + "<mapping><from-name>a/b</from-name><to-name>x/y</to-name></mapping>"
        + "<mapping><from-name>c</from-name></mapping>"
        + "</mappings>";

    public void testUnmarshalAndMarshalBack() throws Exception {
        JAXBContext context = JAXBContext.newInstance("icecube.iceboss.jndi.config");
        Mappings mappings = (Mappings) context.createUnmarshaller().unmarshal(
            new ByteArrayInputStream(DOCUMENT.getBytes("UTF-8")));
        assertEquals("src", mappings.getBase().getFrom());
        assertEquals("dst", mappings.getBase().getTo());
        assertEquals(2, mappings.getMapping().size());
        MappingsType.MappingType first = (MappingsType.MappingType) mappings.getMapping().get(0);
        MappingsType.MappingType second = (MappingsType.MappingType) mappings.getMapping().get(1);
        assertEquals("a/b", first.getFromName());
        assertEquals("x/y", first.getToName());
        assertEquals("c", second.getFromName());
        assertNull(second.getToName());

        StringWriter out = new StringWriter();
        context.createMarshaller().marshal(mappings, out);
        String xml = out.toString();
        assertTrue(xml, xml.indexOf("<base><from>src</from><to>dst</to></base>") >= 0);
        assertTrue(xml, xml.indexOf("<mapping><from-name>c</from-name></mapping>") >= 0);
    }
}
