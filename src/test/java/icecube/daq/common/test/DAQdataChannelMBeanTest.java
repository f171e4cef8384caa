/*
 * Declares a JUnit 3 test case for DAQdataChannelMBean. Its only test method has no body, so a run
 * passes as soon as the class loads and the suite is built.
 */
package icecube.daq.common.test;

import icecube.daq.common.DAQdataChannelMBean;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DAQdataChannelMBeanTest extends TestCase {
    private DAQdataChannelMBean testObject;
    
    
    /**
     * 	test constructor
     */
     public DAQdataChannelMBeanTest(String name) {
         super(name);
     }
    
    private DAQdataChannelMBeanTest() {
         this(null);
    }
   
    protected void tearDown() {
        testObject = null;
    }

    
    
    public void testSomething() {
        // TODO implement some unit test 
    }
 
    /**
     *	 This static method aggregates all unit test 
     */
    public static Test suite() {
        // TestSuite collects the public void no-argument methods named test-something, which here
        // means only testSomething.
        return new TestSuite(DAQdataChannelMBeanTest.class);
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
}
