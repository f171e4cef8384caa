package icecube.daq.common.test;

import icecube.daq.common.DAQControlComponent;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Placeholder test case; testObject is never set, and tearDown clears it only to follow the
 * pattern.
 */
public class DAQControlComponentTest extends TestCase {
    private DAQControlComponent testObject;
    
    
    /**
     * 	test constructor
     */
     public DAQControlComponentTest(String name) {
         super(name);
     }
    
    /**
     * Private, so callers outside this class must give a test name.
     */
    private DAQControlComponentTest() {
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
        // Resolves the class by name once and caches it in the static field below. The string has
        // to change with any rename or package move.
        return new TestSuite((class$icecube$daq$common$test$DAQControlComponentTest == null ? (class$icecube$daq$common$test$DAQControlComponentTest = class$("icecube.daq.common.test.DAQControlComponentTest")) : class$icecube$daq$common$test$DAQControlComponentTest));
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
    static Class class$icecube$daq$common$test$DAQControlComponentTest;



    /**
     * A class that cannot be found surfaces as the unchecked NoClassDefFoundError instead of a
     * checked exception.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
