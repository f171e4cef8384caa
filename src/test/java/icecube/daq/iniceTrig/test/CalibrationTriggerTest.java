package icecube.daq.iniceTrig.test;

import icecube.daq.iniceTrig.CalibrationTrigger;
import icecube.daq.iniceTrig.TriggerManager;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * TestCase for icecube.daq.iniceTrig.CalibrationTrigger
 */
public class CalibrationTriggerTest extends TestCase {

  private CalibrationTrigger testObject;

  /**
   * Constructor.
   * 
   * @param name
   *          : Name of test method to be executed.
   */
  public CalibrationTriggerTest(String name) {
    super(name);
  }

  /**
   * setUp() gets called automatically prior to each test case
   */
  protected void setUp() throws Exception {
    super.setUp();
    // A new TriggerManager is made per test and only passed to the constructor. Unlike in
    // MinBiasTriggerTest, the trigger is not added to it here.
    testObject = new CalibrationTrigger("CalibrationTriggerTest", new TriggerManager());
  }

  /**
   * tearDown() gets called automatically after each test case
   */
  protected void tearDown() throws Exception {
    testObject = null;
    super.tearDown();
  }

  /**
   * Test something. Replace this method by a meaningful one!
   */
  public void testSomething() {
    // toString() runs before fail(), so an exception from it shows as an error instead of this
    // failure.
    fail("No test has been specified for " + testObject.toString());
  }

  /**
   * main() method for running tests standalone, i.e. apart from any test suite.
   */
  public static void main(String[] args) {
    TestRunner.run(suite());
  }

  /**
   * suite() method for JUnit test.
   */
  public static Test suite() {
    return new TestSuite(CalibrationTriggerTest.class);
  }
}
