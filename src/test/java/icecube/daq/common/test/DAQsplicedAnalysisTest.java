/*
 * Provides a JUnit 3 test case for DAQsplicedAnalysis whose one test method is empty, along with
 * suite() and main() for running it from a command line.
 */
package icecube.daq.common.test;

import icecube.daq.common.DAQsplicedAnalysis;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DAQsplicedAnalysisTest extends TestCase {
    private DAQsplicedAnalysis testObject;
    
    
    /**
     * 	test constructor
     */
     public DAQsplicedAnalysisTest(String name) {
         super(name);
     }
    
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
        return new TestSuite(DAQsplicedAnalysisTest.class);
    } 

    /**
     * Builds the suite and hands it to the JUnit text runner, which prints each result to standard
     * output.
     */
    public static void main(String[] args) {
        TestRunner.run(suite());
    }
}
