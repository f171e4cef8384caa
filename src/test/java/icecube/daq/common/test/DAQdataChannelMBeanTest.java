package icecube.daq.common.test;

import icecube.daq.common.DAQdataChannelMBean;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Placeholder test case; testObject is never set, so tearDown only keeps to the shared shape.
 */
public class DAQdataChannelMBeanTest extends TestCase {
    private DAQdataChannelMBean testObject;
    
    
    /**
     * 	test constructor
     */
     public DAQdataChannelMBeanTest(String name) {
         super(name);
     }
    
    /**
     * Private, so code outside this class must pass a test name.
     */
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
        // Resolves the class by name on first use and stores it in the static field below. The
        // string needs editing if the class is renamed or moved.
        return new TestSuite((class$icecube$daq$common$test$DAQdataChannelMBeanTest == null ? (class$icecube$daq$common$test$DAQdataChannelMBeanTest = class$("icecube.daq.common.test.DAQdataChannelMBeanTest")) : class$icecube$daq$common$test$DAQdataChannelMBeanTest));
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
    static Class class$icecube$daq$common$test$DAQdataChannelMBeanTest;



    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, keeping suite() free
     * of throws.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
