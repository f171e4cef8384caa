/*
 * Sets up a JUnit 3 test case for CreateStateMachine whose only test method is empty, with suite()
 * gathering it and main() running it from the command line.
 */
package icecube.daq.common.test;

import icecube.daq.common.CreateStateMachine;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class CreateStateMachineTest extends TestCase {
    private CreateStateMachine testObject;
    
    
    /**
     * 	test constructor
     */
     public CreateStateMachineTest(String name) {
         super(name);
     }
    
    private CreateStateMachineTest() {
         this(null);
    }
   
    /**
     * JUnit calls this after every test method, and it drops the reference held in testObject.
     */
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
        return new TestSuite(CreateStateMachineTest.class);
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
}
