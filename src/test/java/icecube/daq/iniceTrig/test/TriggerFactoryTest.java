package icecube.daq.iniceTrig.test;

import icecube.daq.iniceTrig.TriggerFactory;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * TestCase for icecube.daq.iniceTrig.TriggerFactory
 */
public class TriggerFactoryTest extends TestCase {

  private TriggerFactory testObject;

  /**
   * Constructor.
   * 
   * @param name
   *          : Name of test method to be executed.
   */
  public TriggerFactoryTest(String name) {
    super(name);
  }

  /**
   * setUp() gets called automatically prior to each test case
   */
  protected void setUp() throws Exception {
    super.setUp();
    // A new factory is built before each test with the no-argument constructor.
    testObject = new TriggerFactory();
  }

  /**
   * tearDown() gets called automatically after each test case
   */
  protected void tearDown() throws Exception {
    // JUnit 3 keeps TestCase instances alive for the whole suite, so clearing the field frees the
    // factory.
    testObject = null;
    super.tearDown();
  }

  /**
   * Test something. Replace this method by a meaningful one!
   */
  public void testSomething() {
    // toString() runs before fail(), so an exception from it is reported as an error.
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
    return new TestSuite(TriggerFactoryTest.class);
  }
}
