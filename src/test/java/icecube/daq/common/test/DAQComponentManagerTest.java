package icecube.daq.common.test;

import icecube.daq.common.DAQComponentManager;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Placeholder test case; testObject is never given a value, so tearDown only resets null to null.
 */
public class DAQComponentManagerTest extends TestCase {
    private DAQComponentManager testObject;
    
    
    /**
     * 	test constructor
     */
     public DAQComponentManagerTest(String name) {
         super(name);
     }
    
    /**
     * Private, so anything outside this class must pass a test name.
     */
    private DAQComponentManagerTest() {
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
        // The Class is found by name the first time and stored in the static field below. The
        // quoted name must follow any rename or move.
        return new TestSuite((class$icecube$daq$common$test$DAQComponentManagerTest == null ? (class$icecube$daq$common$test$DAQComponentManagerTest = class$("icecube.daq.common.test.DAQComponentManagerTest")) : class$icecube$daq$common$test$DAQComponentManagerTest));
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
    static Class class$icecube$daq$common$test$DAQComponentManagerTest;



    /**
     * Wraps a failed lookup in the unchecked NoClassDefFoundError, so suite() needs no throws
     * clause.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
