package icecube.daq.iniceTrig.test;

import icecube.daq.iniceTrig.LocalCoincidenceTrigger;
import icecube.daq.iniceTrig.TriggerManager;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * TestCase for icecube.daq.iniceTrig.LocalCoincidenceTrigger
 */
public class LocalCoincidenceTriggerTest extends TestCase {

  private LocalCoincidenceTrigger testObject;

  /**
   * Constructor.
   * 
   * @param name
   *          : Name of test method to be executed.
   */
  public LocalCoincidenceTriggerTest(String name) {
    super(name);
  }

  /**
   * setUp() gets called automatically prior to each test case
   */
  protected void setUp() throws Exception {
    super.setUp();
    // Each test gets a new manager and trigger. The trigger is not registered with the manager
    // here.
    testObject = new LocalCoincidenceTrigger("LocalCoincidenceTriggerTest", new TriggerManager());
  }

  /**
   * tearDown() gets called automatically after each test case
   */
  protected void tearDown() throws Exception {
    // JUnit 3 keeps TestCase instances for the suite's lifetime, so clearing the field lets the
    // trigger be collected.
    testObject = null;
    super.tearDown();
  }

  /**
   * Test something. Replace this method by a meaningful one!
   */
  public void testSomething() {
    // toString() is evaluated first, so an exception there appears as an error.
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
    return new TestSuite(LocalCoincidenceTriggerTest.class);
  }
}
