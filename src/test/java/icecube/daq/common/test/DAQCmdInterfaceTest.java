package icecube.daq.common.test;

import icecube.daq.common.DAQCmdInterface;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Placeholder test case; testObject is not assigned anywhere, and tearDown nulls it only for
 * consistency.
 */
public class DAQCmdInterfaceTest extends TestCase {
    private DAQCmdInterface testObject;
    
    
    /**
     * 	test constructor
     */
     public DAQCmdInterfaceTest(String name) {
         super(name);
     }
    
    /**
     * Private, so external callers must provide a test name.
     */
    private DAQCmdInterfaceTest() {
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
        // Looks the class up by name on first use and caches it in the static field below. A
        // rename or package move needs this string changed as well.
        return new TestSuite((class$icecube$daq$common$test$DAQCmdInterfaceTest == null ? (class$icecube$daq$common$test$DAQCmdInterfaceTest = class$("icecube.daq.common.test.DAQCmdInterfaceTest")) : class$icecube$daq$common$test$DAQCmdInterfaceTest));
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
    static Class class$icecube$daq$common$test$DAQCmdInterfaceTest;


    

    /**
     * Converts ClassNotFoundException into the unchecked NoClassDefFoundError, so suite() declares
     * nothing.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
