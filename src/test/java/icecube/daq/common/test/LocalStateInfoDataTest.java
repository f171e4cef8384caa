/*
 * Builds a LocalStateInfoData from seven constructor arguments and checks that each one comes back
 * in the matching public field, with a second construction in between.
 */
package icecube.daq.common.test;

import icecube.daq.common.LocalStateInfoData;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class LocalStateInfoDataTest extends TestCase {
    private LocalStateInfoData testObject;
    
    
    /**
     * 	test constructor
     */
     public LocalStateInfoDataTest(String name) {
         super(name);
     }
    
    private LocalStateInfoDataTest() {
         this(null);
    }
   
    protected void tearDown() {
        testObject = null;
    }
    
   public void testLocalStateInfoDataCreate() {
        // The argument order is previous state, new state, transition, transition count, time, new
        // state machine and previous state machine. The checks below map the first to lastState,
        // the second to currentState, the sixth to currentStateMachine and the seventh to
        // lastStateMachine.
        LocalStateInfoData sd = new LocalStateInfoData("previousState", "newState", "Transition",
                                                       52, "time string", "newStateMachine",
                                                       "previousStateMachine");
        // The checks below run after this second object is built and then discarded, so they fail
        // if building another instance changes sd's fields.
        new LocalStateInfoData("junk","morejunk","evenMoreJunk",0,"time string", "junkNewStateMachine","junkPreviousStateMachine");
        
        // compareTo returns 0 only for an exact match. A null field would throw a
        // NullPointerException, which JUnit reports as an error rather than a failure.
        if (sd.lastState.compareTo("previousState") != 0) {
            fail("lastState mismatch");
        }
        if (sd.currentState.compareTo("newState") != 0) {
            fail("currentState mismatch");
        }
        if (sd.lastTransition.compareTo("Transition") != 0) {
            fail("lastTransition mismatch");
        }
        if (sd.numTransitions != 52) {
            fail("numTransitions mismatch");
        }
        if (sd.currentStateMachine.compareTo("newStateMachine") != 0) {
            fail("currentStateMachine mismatch");
        }                                               
        if (sd.lastStateMachine.compareTo("previousStateMachine") != 0) {
            fail("lastStateMachine mismatch");
        }  
        if (sd.timeLastValidTransition.compareTo("time string") != 0) {
            fail("timeLastValidTransition mismatch");
        }                                                                                          
    }   
    /**
     *	 This static method aggregates all unit test 
     */
    public static Test suite() {
        return new TestSuite(LocalStateInfoDataTest.class);
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
}
