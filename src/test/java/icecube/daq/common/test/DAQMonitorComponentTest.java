package icecube.daq.common.test;

import icecube.daq.common.DAQMonitorComponent;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Placeholder test case; testObject stays unassigned, so tearDown clears a field that is already
 * null.
 */
public class DAQMonitorComponentTest extends TestCase {
    private DAQMonitorComponent testObject;
    
    
    /**
     * 	test constructor
     */
     public DAQMonitorComponentTest(String name) {
         super(name);
     }
    
    /**
     * Private, so outside code must supply a test name.
     */
    private DAQMonitorComponentTest() {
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
        // Looks up this class by name only while the static cache is null, then reuses it. The
        // literal must be kept in step with the class name and package.
        return new TestSuite((class$icecube$daq$common$test$DAQMonitorComponentTest == null ? (class$icecube$daq$common$test$DAQMonitorComponentTest = class$("icecube.daq.common.test.DAQMonitorComponentTest")) : class$icecube$daq$common$test$DAQMonitorComponentTest));
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
    static Class class$icecube$daq$common$test$DAQMonitorComponentTest;



    /**
     * Rethrows as the unchecked NoClassDefFoundError, so suite() carries no throws clause.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
