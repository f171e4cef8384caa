/*
 * Exercises LocalStateInfo, which tracks a current and last state machine, a state, a transition
 * name, a transition count and the time of the last transition. One test reads the defaults of a
 * new object. One records two transitions and checks that the count and timestamp change. One
 * pushes a state and then pops it to watch the current and last fields change places. Each test
 * builds its own instance, so none relies on state left by another.
 */
package icecube.daq.common.test;

import icecube.daq.common.LocalStateInfo;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class LocalStateInfoTest extends TestCase
{
    /**
     * Each test puts a fresh LocalStateInfo here before using it, and tearDown clears it
     * afterwards.
     */
    private LocalStateInfo testObject;
    
    
    /**
     * 	test constructor
     */
     public LocalStateInfoTest(String name) {
         super(name);
     }

    
    private LocalStateInfoTest() {
         this(null);
    }
   
    protected void tearDown() {
        testObject = null;
    }
    
    public void testCreate(){
        testObject = new LocalStateInfo();
        // A new object reports unknownStateMachine for both machine fields, unknownState for both
        // state fields, unknownTransition and a count of 0.
        if (testObject.getCurrentStateMachine().compareTo("unknownStateMachine") != 0) {
            fail("unable to get current state machine field.");
        }
        if (testObject.getLastStateMachine().compareTo("unknownStateMachine") != 0) {
            fail("unable to get last state machine field.");
        }
        if (testObject.getCurrentState().compareTo("unknownState") != 0) {
            fail("unable to get current state field.");
        }
        if (testObject.getLastState().compareTo("unknownState") != 0) {
            fail("unable to get last state field.");
        }        
        if (testObject.getLastTransition().compareTo("unknownTransition") != 0) {
            fail("unable to get last transition.");
        }        
        if (testObject.getNumTransitions() != 0) {
            fail("incorrect number of transitions.");
        }      
    }
    
   public void testCreateandSetFields(){
       testObject = new LocalStateInfo() ;
       // The arguments are state machine, state and transition name. One call sets the current
       // fields and raises the transition count from 0 to 1.
       testObject.setCurrentState("MyStateMachine","MyState","MyTransition");
       if (testObject.getCurrentStateMachine().compareTo("MyStateMachine") != 0) {
            fail("unable to get current state machine field.");
        }       
        if (testObject.getCurrentState().compareTo("MyState") != 0) {
            fail("unable to get current state field.");
        }        
        if (testObject.getLastTransition().compareTo("MyTransition") != 0) {
            fail("unable to get last transition.");
        }        
        if (testObject.getNumTransitions() != 1) {
            fail("incorrect number of transitions.");
        }   
        // The time of this first transition is kept so it can be compared with the time of the
        // second one.
        String time = testObject.getTimeLastValidTransition();
        //test to make sure time works okay.
        try{
            // The two-second pause puts the second transition at a later time, so the two time
            // strings should differ. An interrupted sleep fails the test.
            Thread.sleep(2000);
        }
        catch(Exception e){
            fail("unable to sleep test code: " + e);
        }
        // A second call replaces the current machine, state and transition and takes the count to
        // 2. The check after the count expects a new time string.
        testObject.setCurrentState("MyOtherStateMachine","MyOtherState","MyOtherTransition");
         if (testObject.getCurrentStateMachine().compareTo("MyOtherStateMachine") != 0) {
                    fail("unable to get current state machine field.");
                }       
        if (testObject.getCurrentState().compareTo("MyOtherState") != 0) {
             fail("unable to get current state field.");
         }        
        if (testObject.getLastTransition().compareTo("MyOtherTransition") != 0) {
              fail("unable to get last transition.");
          }        
         if (testObject.getNumTransitions() != 2) {
              fail("incorrect number of transitions.");
          }      
         //make sure the valid transition time changed.
         if (testObject.getTimeLastValidTransition().compareTo(time) == 0) {
                   fail("transition times did not change.");
               }  
    }       
    public void testPushPop(){  
        testObject = new LocalStateInfo();
        // After the push, the current fields hold the pushed values, the last fields still read
        // the defaults the object started with, and the count is 1.
        testObject.pushStackState("newStateMachine", "newState", "lastTransition");
        if (testObject.getCurrentStateMachine().compareTo("newStateMachine") != 0) {
            fail("unable to get current state machine field after push.");
        }
        if (testObject.getLastStateMachine().compareTo("unknownStateMachine") != 0) {
            fail("unable to get current state machine field after push.");
        }
        if (testObject.getCurrentState().compareTo("newState") != 0) {
            fail("unable to get current state field after push.");
        }
        if (testObject.getLastState().compareTo("unknownState") != 0) {
            fail("unable to get current state field after push.");
        }
        if (testObject.getLastTransition().compareTo("lastTransition") != 0) {
            fail("unable to get last transition after push.");
        }
        if (testObject.getNumTransitions() != 1) {
            fail("incorrect number of transitions after push.");
        }         
        // Popping takes only a transition name. The current fields return to the defaults, the
        // last fields take the pushed values, the transition becomes the given name, and the count
        // rises to 2, so a pop counts as a transition too.
        testObject.popStackState("newLastTransition");
        if (testObject.getCurrentStateMachine().compareTo("unknownStateMachine") != 0) {
            fail("unable to get current state machine field after pop.");
        }
        if (testObject.getLastStateMachine().compareTo("newStateMachine") != 0) {
            fail("unable to get last state machine field after pop.");
        }
        if (testObject.getCurrentState().compareTo("unknownState") != 0) {
            fail("unable to get current state field after pop.");
        }
        if (testObject.getLastState().compareTo("newState") != 0) {
            fail("unable to get current state field after pop.");
        }
        if (testObject.getLastTransition().compareTo("newLastTransition") != 0) {
            fail("unable to get last transition after pop.");
        }
        if (testObject.getNumTransitions() != 2) {
            fail("incorrect number of transitions after pop.");
        }                                                                       
    }
 
    /**
     *	 This static method aggregates all unit test 
     */
    public static Test suite() {
        // The suite collects testCreate, testCreateandSetFields and testPushPop, the three public
        // methods here whose names start with test.
        return new TestSuite(LocalStateInfoTest.class);
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
}
