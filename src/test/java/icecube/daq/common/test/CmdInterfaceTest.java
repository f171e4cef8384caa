package icecube.daq.common.test;

import icecube.daq.common.CmdInterface;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Placeholder test case; testObject stays null, and tearDown resets it only to match the other
 * tests.
 */
public class CmdInterfaceTest extends TestCase {
    private CmdInterface testObject;
    
    
    /**
     * 	test constructor
     */
     public CmdInterfaceTest(String name) {
         super(name);
     }
    
    /**
     * Private, so callers outside the class must pass a test name.
     */
    private CmdInterfaceTest() {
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
        // Resolves this class by name once and keeps it in the static field below. The string must
        // track any rename or package move.
        return new TestSuite((class$icecube$daq$common$test$CmdInterfaceTest == null ? (class$icecube$daq$common$test$CmdInterfaceTest = class$("icecube.daq.common.test.CmdInterfaceTest")) : class$icecube$daq$common$test$CmdInterfaceTest));
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
    static Class class$icecube$daq$common$test$CmdInterfaceTest;



    /**
     * A missing class becomes NoClassDefFoundError, which is unchecked, so callers need no catch.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
