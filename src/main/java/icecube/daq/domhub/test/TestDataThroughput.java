package icecube.daq.domhub.test;

/**
 * Takes data from a number of DOMs for a given time
 * using a DataThroughputTh thread.
 */

public class TestDataThroughput {
    // these global vars set from command line
    private static String 	    rmiHost     = "localhost"  ;
    private static int          numDOMs = 1;
    private  static int         numStreams =1;
    private static long        time = 30; //time in secs to collect data


    public static  byte reservation = 1;
    public static  byte runstate = 4;

    public static void main(String[] args) {

        // Fewer than four arguments print the usage and exit with status 0; arguments past the
        // fourth are ignored.
        if (args.length < 4){
          System.out.println("usage: java icecube.daq.domhub.test.TestDataThroughput rmihost numDOMs numStreams time");
          System.out.println("numDOMs - the number of DOMs to take data from up to the number of DOMs available");
          System.out.println("numStreams - 1: just wf data, 2: wf data + tcalib 3: wf data + tcalib + monitor");
          System.out.println("time - number of secs to take data");
            System.exit(0);
            
        }
        if (args.length > 1){
      	  rmiHost = args[0];
          System.out.println("rmiHost: " + rmiHost);
          // A non-numeric count or time throws NumberFormatException here, which nothing catches,
          // so main ends before any thread starts.
          numDOMs = new Integer(args[1]).intValue();
          System.out.println("number of DOMs to use: " + numDOMs);
          numStreams = new Integer(args[2]).intValue();
          System.out.println("number of data streams: " + numStreams);
          time = new Long(args[3]).longValue();
          System.out.println("time of data collection: " + time);

        }

        DataThroughputTh dth = new DataThroughputTh(rmiHost,numDOMs,numStreams,time);
        // main returns at once; the JVM keeps running while this non-daemon thread collects data.
        new Thread(dth).start();

    }//end main

} // end class
