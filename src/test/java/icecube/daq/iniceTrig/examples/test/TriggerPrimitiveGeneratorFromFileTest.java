package icecube.daq.iniceTrig.examples.test;

import icecube.daq.iniceTrig.examples.TriggerPrimitiveGeneratorFromFile;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * TestCase for icecube.daq.iniceTrig.examples.TriggerPrimitiveGeneratorFromFile
 */
public class TriggerPrimitiveGeneratorFromFileTest extends TestCase {

  private TriggerPrimitiveGeneratorFromFile testObject;

  /**
   * Constructor.
   * 
   * @param name
   *          : Name of test method to be executed.
   */
  public TriggerPrimitiveGeneratorFromFileTest(String name) {
    super(name);
  }

  /**
   * setUp() gets called automatically prior to each test case
   */
  protected void setUp() throws Exception {
    super.setUp();
    // A new generator is built before every test, so no state carries over from one test method to
    // the next.
    testObject = new TriggerPrimitiveGeneratorFromFile("test");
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
    // The message calls testObject.toString() first; if that throws, the test is reported as an
    // error rather than as this failure.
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
    return new TestSuite(TriggerPrimitiveGeneratorFromFileTest.class);
  }
}
