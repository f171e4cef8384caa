/*
 * Declares a JUnit 3 test case for FindDAQCmdComponents. Its only test method is empty, and
 * suite() and main() let it run by itself from a console.
 */
package icecube.daq.common.test;

import icecube.daq.common.FindDAQCmdComponents;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class FindDAQCmdComponentsTest extends TestCase {
    private FindDAQCmdComponents testObject;
    
    
    /**
     * 	test constructor
     */
     public FindDAQCmdComponentsTest(String name) {
         super(name);
     }
    
    private FindDAQCmdComponentsTest() {
         this(null);
    }
   
    protected void tearDown() {
        testObject = null;
    }

    
    
    /**
     * With an empty body, this method passes as soon as JUnit calls it, because nothing in it can
     * fail.
     */
    public void testSomething() {
        // TODO implement some unit test 
    }
 
    /**
     *	 This static method aggregates all unit test 
     */
    public static Test suite() {
        return new TestSuite(FindDAQCmdComponentsTest.class);
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
}
