package icecube.daq.common.test;

import icecube.daq.common.FindDAQCmdComponents;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Placeholder test case; testObject is never set, and tearDown clears it only to match the other
 * tests.
 */
public class FindDAQCmdComponentsTest extends TestCase {
    private FindDAQCmdComponents testObject;
    
    
    /**
     * 	test constructor
     */
     public FindDAQCmdComponentsTest(String name) {
         super(name);
     }
    
    /**
     * Private, so outside callers must provide a test name.
     */
    private FindDAQCmdComponentsTest() {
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
        // Finds this class by name on the first call and keeps it in the static field below. A
        // rename or package move requires changing this string.
        return new TestSuite((class$icecube$daq$common$test$FindDAQCmdComponentsTest == null ? (class$icecube$daq$common$test$FindDAQCmdComponentsTest = class$("icecube.daq.common.test.FindDAQCmdComponentsTest")) : class$icecube$daq$common$test$FindDAQCmdComponentsTest));
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
    static Class class$icecube$daq$common$test$FindDAQCmdComponentsTest;



    /**
     * Rethrows as the unchecked NoClassDefFoundError, so suite() carries no checked exception.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
