package icecube.daq.iniceTrig.monolith.test;

import icecube.daq.iniceTrig.monolith.IniceTrigger;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * TestCase for icecube.daq.iniceTrig.monolith.IniceTrigger
 */
public class IniceTriggerTest extends TestCase {

  private IniceTrigger testObject;

  /**
   * Constructor.
   * 
   * @param name
   *          : Name of test method to be executed.
   */
  public IniceTriggerTest(String name) {
    super(name);
  }

  /**
   * setUp() gets called automatically prior to each test case
   */
  protected void setUp() throws Exception {
    super.setUp();
    // A fresh trigger is built before each test with the no-argument constructor.
    testObject = new IniceTrigger();
  }

  /**
   * tearDown() gets called automatically after each test case
   */
  protected void tearDown() throws Exception {
    // Releasing the reference matters because JUnit 3 holds each TestCase instance until the whole
    // suite finishes.
    testObject = null;
    super.tearDown();
  }

  /**
   * Test something. Replace this method by a meaningful one!
   */
  public void testSomething() {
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
    return new TestSuite(IniceTriggerTest.class);
  }
}
