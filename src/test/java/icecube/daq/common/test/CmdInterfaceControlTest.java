package icecube.daq.common.test;

import icecube.daq.common.CmdInterfaceControl;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Placeholder test case; testObject is never assigned, so tearDown only keeps to the shared
 * pattern.
 */
public class CmdInterfaceControlTest extends TestCase {
    private CmdInterfaceControl testObject;
    
    
    /**
     * 	test constructor
     */
     public CmdInterfaceControlTest(String name) {
         super(name);
     }
    
    /**
     * Private, so any caller outside this class must supply a test name.
     */
    private CmdInterfaceControlTest() {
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
        // The Class is looked up by name on the first call and cached in the static field below.
        // Renaming or moving this class means editing the string too.
        return new TestSuite((class$icecube$daq$common$test$CmdInterfaceControlTest == null ? (class$icecube$daq$common$test$CmdInterfaceControlTest = class$("icecube.daq.common.test.CmdInterfaceControlTest")) : class$icecube$daq$common$test$CmdInterfaceControlTest));
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
    static Class class$icecube$daq$common$test$CmdInterfaceControlTest;



    /**
     * Rethrows a failed lookup as the unchecked NoClassDefFoundError, so suite() needs no throws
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
