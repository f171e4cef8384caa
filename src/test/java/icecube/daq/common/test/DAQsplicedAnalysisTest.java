package icecube.daq.common.test;

import icecube.daq.common.DAQsplicedAnalysis;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Placeholder test case; testObject is never assigned, and tearDown nulls it only for consistency.
 */
public class DAQsplicedAnalysisTest extends TestCase {
    private DAQsplicedAnalysis testObject;
    
    
    /**
     * 	test constructor
     */
     public DAQsplicedAnalysisTest(String name) {
         super(name);
     }
    
    /**
     * Private, so callers outside this class must supply a test name.
     */
    private DAQsplicedAnalysisTest() {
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
        // Looks the class up by name only while the static field is null, then reuses it. The
        // literal must follow any rename or package change.
        return new TestSuite((class$icecube$daq$common$test$DAQsplicedAnalysisTest == null ? (class$icecube$daq$common$test$DAQsplicedAnalysisTest = class$("icecube.daq.common.test.DAQsplicedAnalysisTest")) : class$icecube$daq$common$test$DAQsplicedAnalysisTest));
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
    static Class class$icecube$daq$common$test$DAQsplicedAnalysisTest;



    /**
     * A failed lookup is rethrown as the unchecked NoClassDefFoundError, so suite() declares no
     * exception.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
