package icecube.daq.common.test;

import icecube.daq.common.CreateStateMachine;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Placeholder test case; testObject is never set, so tearDown clears a field that is always null.
 */
public class CreateStateMachineTest extends TestCase {
    private CreateStateMachine testObject;
    
    
    /**
     * 	test constructor
     */
     public CreateStateMachineTest(String name) {
         super(name);
     }
    
    /**
     * Private, so code outside this class has to give a test name.
     */
    private CreateStateMachineTest() {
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
        // The class is resolved by name only while the static field is null, then reused. The
        // literal must be updated if the class is renamed or moved.
        return new TestSuite((class$icecube$daq$common$test$CreateStateMachineTest == null ? (class$icecube$daq$common$test$CreateStateMachineTest = class$("icecube.daq.common.test.CreateStateMachineTest")) : class$icecube$daq$common$test$CreateStateMachineTest));
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
    static Class class$icecube$daq$common$test$CreateStateMachineTest;



    /**
     * A failed lookup is rethrown as the unchecked NoClassDefFoundError, keeping suite() free of
     * checked exceptions.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
