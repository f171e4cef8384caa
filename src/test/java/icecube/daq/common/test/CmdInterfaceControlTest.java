/*
 * Declares a JUnit 3 test case for CmdInterfaceControl. Its one test method has an empty body, so
 * a run checks only that the class loads and the suite builds.
 */
package icecube.daq.common.test;

import icecube.daq.common.CmdInterfaceControl;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class CmdInterfaceControlTest extends TestCase {
    private CmdInterfaceControl testObject;
    
    
    /**
     * 	test constructor
     */
     public CmdInterfaceControlTest(String name) {
         super(name);
     }
    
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
        // TestSuite picks up each public no-argument method whose name starts with test, which
        // here is only testSomething.
        return new TestSuite(CmdInterfaceControlTest.class);
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
}
