package icecube.daq.common.test;

import icecube.daq.common.DAQconfigurationInterface;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Placeholder test case; testObject is never assigned, so the null assignment in tearDown has no
 * effect.
 */
public class DAQconfigurationInterfaceTest extends TestCase {
    private DAQconfigurationInterface testObject;
    
    
    /**
     * 	test constructor
     */
     public DAQconfigurationInterfaceTest(String name) {
         super(name);
     }
    
    /**
     * Private, so any caller outside this class must provide a test name.
     */
    private DAQconfigurationInterfaceTest() {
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
        // The Class is found by name on the first call and cached in the static field below. The
        // quoted name must match the class's package and exact mixed-case spelling.
        return new TestSuite((class$icecube$daq$common$test$DAQconfigurationInterfaceTest == null ? (class$icecube$daq$common$test$DAQconfigurationInterfaceTest = class$("icecube.daq.common.test.DAQconfigurationInterfaceTest")) : class$icecube$daq$common$test$DAQconfigurationInterfaceTest));
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
    static Class class$icecube$daq$common$test$DAQconfigurationInterfaceTest;



    /**
     * Failure to load becomes the unchecked NoClassDefFoundError, so callers of suite() need no
     * catch.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
