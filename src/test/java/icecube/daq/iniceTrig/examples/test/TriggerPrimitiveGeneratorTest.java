package icecube.daq.iniceTrig.examples.test;

import icecube.daq.iniceTrig.examples.TriggerPrimitiveGenerator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * TestCase for icecube.daq.iniceTrig.examples.TriggerPrimitiveGenerator
 */
public class TriggerPrimitiveGeneratorTest extends TestCase {

  private TriggerPrimitiveGenerator testObject;

  /**
   * Constructor.
   * 
   * @param name
   *          : Name of test method to be executed.
   */
  public TriggerPrimitiveGeneratorTest(String name) {
    super(name);
  }

  /**
   * setUp() gets called automatically prior to each test case
   */
  protected void setUp() throws Exception {
    super.setUp();
    // Each test gets its own generator from the no-argument constructor, so nothing is shared
    // between tests.
    testObject = new TriggerPrimitiveGenerator();
  }

  /**
   * tearDown() gets called automatically after each test case
   */
  protected void tearDown() throws Exception {
    // JUnit 3 keeps every TestCase instance for the life of the suite, so dropping the reference
    // lets the generator be collected.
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
    return new TestSuite(TriggerPrimitiveGeneratorTest.class);
  }
}
