package icecube.daq.domhub.driver;

import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.core.DHConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * DOMdriver based on actual hardware.
 */

public class RealDOMDriver extends DOMDriver {

    // cached sync gps data
    private static int numCards = 8;
    /**
     * Indexed by card number, so the card must lie in 0 to 7. Static, so all drivers of one card
     * share the cached record and the last DOR time.
     */
    private static ByteBuffer[] syncGpsBuffArray = new ByteBuffer[numCards];
    private static long[] lastDORSyncGpsTime = new long[numCards];
    private static final int MAX_MESSAGE_SIZE = 4096;

    private String devDir;
    private String devPrefix;

    private DHConfig dhConf;

    private Process ds;

    private int driverSocketPort;
    private SocketChannel driverChannel;
    private ByteBuffer syncGpsBuffer;
    private String domID;
    ByteBuffer syncGpsReadBuffer;

    private Logger logger;


    /**
     * Initialize the class
     */
    private void initialize()
    {
        devDir = "/dev";
        devPrefix = "/dh";

	dhConf = DHConfig.getInstance();

        // 22 bytes is the length of one syncgps record.
        syncGpsBuffer = ByteBuffer.allocateDirect(22);
	domID = "undefined"; // set when the DOM ID is read from the proc file
        syncGpsReadBuffer = ByteBuffer.allocateDirect(22);

        // initialize the log4j logger for this class
	logger = Logger.getLogger(RealDOMDriver.class.getName());

    }


    /**
     * Creates the driver for a single DOM
     *
     */
    RealDOMDriver(CardDriver cardDriver, int ch, char sch)
        throws DHDriverException
    {
        initialize();

        card = cardDriver.getCardNumber();
        channel=ch;

	// switch on subchannel type
	switch (sch) {
	    // The subchannel is kept in upper case because it is built into the proc paths and the
	    // domserv commands.
	    case 'a': case 'A':
		subchannel='A';
		break;
	    case 'b': case 'B':
		subchannel='B';
		break;
	    default:
		throw new DHDriverException("Bad subchannel type- use char A or B");

	}

        // Before a DriverSocket can be opened, dhConf has initialized the domserv process and
        // it must be retrieved here so that it can be used by the openDriverSocket() method.
        ds = dhConf.getDriverSocketProcess();

        // open the driver socket at construction time
	openDriverSocket();

        //Initialize synGpsBuffer with nulls
        for (int i = 0; i < 22; i++) syncGpsBuffer.put((byte) 0);

    }


    /**
     * This opens the driver socket to read in DOM message data by asking
     * domserv for the port and connecting to it.
     *
     */
    public void openDriverSocket()
        throws DHDriverException
    {
	// submit open socket command
	String cmd = new StringBuffer("open dom ").
	    append(card).append(channel).append(subchannel).toString();
	try {
            // For card 3, pair 2, DOM A the command is "open dom 32A"; the fields are joined
            // without separators. On a "failed" or unknown reply domservCmd returns null, and the
            // indexing throws a NullPointerException that the catch below wraps.
            int[] cmdResponse = domservCmd(cmd);
            driverSocketPort = cmdResponse[2];
            // Connect to the port reported by domserv
	    SocketChannel sktChannel = SocketChannel.open();
	    sktChannel.connect(new InetSocketAddress("localhost", driverSocketPort));
	    driverChannel = sktChannel;

	} catch (Exception e) {
	    throw new DHDriverException("Problem creating driver socket for DOM: " +
						card + channel + subchannel, e);
	}

    }

    /**
     * This closes the driver socket when the card will no longer be used.
     *
     * @throws DHDriverException
     */
    public void closeDriverSocket()
        throws DHDriverException {
	// submit close socket command
	if (!(driverChannel == null)) {

	    String cmd = new StringBuffer("close dom ").
		append(card).append(channel).append(subchannel).toString();

	    try {
		// The channel is closed and cleared before domserv is told, so a failing close command
		// still leaves no channel and a second call does nothing.
		driverChannel.close();
                driverChannel = null;
		domservCmd(cmd);
	    } catch (Exception e) {
		throw new DHDriverException("Problem closing driver socket", e);
	    }
	}
    }


    /**
     * Executes the command given as a parameter.  It returns an array describing the
     * open or closing of the driver socket.
     *
     * @param command
     * @return Array describing at [0] if it is an open or close,
     *         at [1] card number and at [2] port number; null if domserv
     *         failed or gave an unknown reply.
     * @throws Exception
     */
    private int[] domservCmd(String command)
        throws Exception
    {
        int[] returnArray = null;
        ds.getOutputStream().write(command.getBytes());
        ds.getOutputStream().flush(); // make sure it is written
        byte[] reply = new byte[128];
        // The whole reply must arrive in one read of at most 128 bytes; it is split on whitespace
        // and the first token selects the case. A missing or non-numeric number throws and is
        // passed on to the caller.
        int nRead = ds.getInputStream().read(reply);
        String replyString = new String(reply, 0, nRead);
        StringTokenizer st = new StringTokenizer(replyString);
        String token = st.nextToken();
        // Distinguish the reply string in three possible cases and create return array for each case.
        if (token.equals("open")) {
	    returnArray = new int[3];
	    returnArray[0] = 1; // Open
	    returnArray[1] = Integer.valueOf(st.nextToken()).intValue(); // card number
	    returnArray[2] = Integer.valueOf(st.nextToken()).intValue(); // port number
	} else if (token.equals("close")) {
	    returnArray = new int[3];
	    returnArray[0] = 0; // Close
	    returnArray[1] = Integer.valueOf(st.nextToken()).intValue(); // card number
	    returnArray[2] = Integer.valueOf(st.nextToken()).intValue(); // port number
	} else if (token.equals("failed")) {
            logger.error("domserv FAILED: "+replyString.substring(5));
        } else {
            logger.error("domserv UNKNOWN reply!" + token);
        }

        return returnArray;
    }

    /**
     * Reads from the driver's procfile to tell the connection status of the DOM.
     * Need to check that it is a valid file and can be read and return a boolean
     * if the file reads that the DOM is connected.
     */
    public boolean isDOMConnected() throws DHDriverException{

	boolean connectionStatus = false;

	// Check to see if the procfile exists
	String pairPath = "/proc/driver/domhub/card" + card + "/pair" + channel;
        String domPath = pairPath + "/dom" + subchannel;
        // For card 3, pair 2, DOM A this is /proc/driver/domhub/card3/pair2/domA/is-connected.
        String connectedPath = domPath + "/is-connected";

        File isConnectedFile = new File(domPath);
	if (!isConnectedFile.exists() || !isConnectedFile.canRead()) {
	    throw new DHDriverException("pair proc file " + isConnectedFile + " doesn't exist!");
	}

	try {

	    String status = readStringFromProcFile(connectedPath);

	    // Standard format of proc file read:
	    //	Card 3 Pair 2 DOM A is not connected.
	    //	Card 3 Pair 2 DOM B is connected.
	    // Regex pattern: Card (\\d+) Pair (\\d+) DOM (A|B) (\\D+) connected

	    Pattern connectionDetectionPattern = Pattern.compile("Card (\\d+) Pair (\\d+) DOM (A|B) (\\D+) connected");
	    Matcher connectionDetectionMatcher = connectionDetectionPattern.matcher(status);

            if (connectionDetectionMatcher.matches()) {
		// Group 4 is the text between the DOM letter and "connected"; only exactly "is" counts as
		// connected, so "is not" or any other wording gives false. matches needs the whole string
		// read to fit the pattern.
		String isnot_token = connectionDetectionMatcher.group(4);
		if (isnot_token.equals("is")) {
		    connectionStatus = true;
		}
		else {
		    connectionStatus = false;
		}
	    }

	    else {
		// If the regular expression doesn't match the string read, must be a different format
	        // so throw an error.
		throw new DHDriverException("Malformed proc file string, '" + status + "' from " +
			       connectedPath);
	    }

	} catch (IOException ioe) {
	    throw new DHDriverException("Can't read from proc file " + connectedPath);
	}
    return connectionStatus;

    }



  /**
   * Clean tries to shutdown this driver as gracefully as possible.
   *
   * 1. Close the driver socket
   * 2. Tell domserv to close the DOM
   */
    public void cleanUp() throws DHDriverException
    {
	// Closing of the port is done by this object due to needed access
	// to the domserv service protocol
	try {
	    // After hibernate or closeDriverSocket there is no channel, and domserv is told again.
	    if (driverChannel == null || driverChannel.isOpen()){
		if (driverChannel != null) {
		    driverChannel.close();
		}
                driverChannel = null;
                driverSocketPort = 0;
		domservCmd("close dom " + card + channel + subchannel);
	    }
	} catch (Exception e) {
	    throw new DHDriverException("Problem closing driver socket for DOM: " +
						card + channel + subchannel, e);
	}


    }

    public SocketChannel getDriverChannel()
    {
        return driverChannel;
    }

    public int getDriverSocketPort()
    {
	return driverSocketPort;
    }


    /**
     * Read from the device.
     *
     * @param bb
     * @return ByteBuffer
     */
    public ByteBuffer readDev(ByteBuffer bb)
        throws DHDriverException
    {
	// pull the driver IO logging flag out of config per call since this
	// could possibly change without notice
	boolean logDriverIO = DHConfig.getInstance().getLogDriverIO();

	int cnt = 0;
	try {
	    cnt = driverChannel.read(bb);
	} catch (IOException e) {
 	    e.printStackTrace(System.out);
	    throw new DHDriverException("Got IO Exception, " + e.getMessage());
	}
	// The flip is done even after a read of -1, so the caller always gets the buffer ready for
	// reading from 0, including bytes it held before the call.
	bb.flip();

	// The dump covers the whole buffer up to the limit, not just this read, and a read of -1 is
	// logged too.
	if (logDriverIO && cnt!=0){
	    System.out.println("readDev log - read " + cnt + "bytes---");
	    System.out.println("System time in milliseconds: " + System.currentTimeMillis());
	    System.out.println("Showing entire buffer - read last X bytes read from end.");
	    System.out.println(" in hex >>");
	    for (int i=0; i<bb.limit(); i++) {
		int aval = (int)bb.get(i);
		aval = aval & 0xFF;
		System.out.print(Integer.toHexString(aval));
		System.out.print(" ");
	    }
	    System.out.println("<< end hex");
	    System.out.println(" in ascii >>");
	    for (int i=0; i<bb.limit(); i++) {
		System.out.print((char)bb.get(i));
	    }
	    System.out.println("<< end ascii");
	    System.out.println("------------" );
	}
	return bb;

    }

    public void writeDev(ByteBuffer bb)
	throws DHDriverException
    {
	iWriteDev(bb);
    }

    public int iWriteDev(ByteBuffer bb)
	throws DHDriverException
    {
	// pull the driver IO logging flag out of config per call since this
	// could possibly change without notice
	boolean logDriverIO = DHConfig.getInstance().getLogDriverIO();

	int cnt = 0;
	// The write advances the position, so the start is kept to dump the bytes this call was given.
	int savePos = bb.position();
	// Up to 4096 remaining bytes are accepted.
	if (bb.remaining() > MAX_MESSAGE_SIZE) throw new
	    DHDriverException("Buffer to write is too large (must be < " + MAX_MESSAGE_SIZE + ").");

	try {
	    cnt = driverChannel.write(bb);
	} catch (IOException e) {
	    throw new DHDriverException("Got IO Exception, " + e.getMessage());
	}

	if (logDriverIO && cnt!=0){
	    System.out.println("writeDev log - wrote " + cnt + "bytes---");
	    System.out.println("System time in milliseconds: " + System.currentTimeMillis());
	    System.out.println(" in hex >>");
	    for (int i=savePos; i<bb.limit(); i++) {
		int aval = (int)bb.get(i);
		aval = aval & 0xFF;
		System.out.print(Integer.toHexString(aval));
		System.out.print(" ");
	    }
	    System.out.println(" << end hex");
	    System.out.println(" in ascii >>");
	    for (int i=savePos; i<bb.limit(); i++) {
		System.out.print((char)bb.get(i));
	    }
	    System.out.println("");
	    System.out.println("<< end ascii" );
	    System.out.println("------------" );
	}
	return cnt;
    }



    //****************************************************************//
    //****************************************************************//
    //****************************************************************//

    /**
     * Close the driver socket but keep this object so that things like the
     * DOM ID can still be read.
     *
     */
    public void hibernate()
        throws IOException
    {
        logger.debug("Hibernating the driver Channel for: " + card +channel+subchannel);
        driverChannel.close();
	driverChannel = null;
    }


    /**
     * Reopen the driver socket from its hibernated state
     *
     */
    public void wakeUp()
        throws DHDriverException
    {
        logger.debug("Waking up the driver Channel for: " + card + channel + subchannel);

        // Send the socket close command prior to reopening the socket.
        try {
            if (!(driverChannel==null)) {
                driverChannel.close();
                driverChannel = null;
            }
            // hibernate only closes the local channel and leaves the DOM open in domserv, so the
            // close command is sent whether or not a channel exists, before the DOM is opened
            // again.
            domservCmd("close dom " + card + channel + subchannel);
        } catch (Exception e) {
            throw new DHDriverException("Problem closing driver socket", e);
        }



        // Here we wait for 50 msec. and then reopen the socket:
        try {
            // An interrupt ends the wait early and the socket is still reopened.
            Thread.sleep(50);
        } catch (InterruptedException i) {
        }

	// submit open socket command
        openDriverSocket();
    }

    public String getDOMID()
        throws DHDriverException
    {

        // Use the proc filesystem to read the ID. Regex the field for the ID
        // before sending it back.

	String pairPath = "/proc/driver/domhub/card" + card + "/pair" + channel;
        String domPath = pairPath + "/dom" + subchannel;
        String idPath = domPath + "/id";

	String idString = null;

	File idFile = new File(idPath);
	if (!idFile.exists() || !idFile.canRead()) {
	    throw new DHDriverException("id proc file " + idPath + " doesn't exist!");
	}
	try {

	    String status = readStringFromProcFile(idPath);

	    // Standard format of proc file read:
	    //	Card 1 Pair 1 DOM A ID is 0123456789ab
            //  Regex pattern: Card (\\d+) Pair (\\d+) DOM (A|B) ID is (\\p{XDigit}{12})"

	    Pattern connectionDetectionPattern = Pattern.compile("Card (\\d+) Pair (\\d+) DOM (A|B) ID is (\\p{XDigit}{12})");
	    Matcher connectionDetectionMatcher = connectionDetectionPattern.matcher(status);

            if (connectionDetectionMatcher.matches()) {
		// The ID is also kept in domID for the log messages of the time calibration and syncgps
		// reads.
		idString = new String(connectionDetectionMatcher.group(4));
		domID = idString;
	    }

	    else {
		// If the regular expression doesn't match the string read, must be a different format
	        // so throw an error.
		throw new DHDriverException("Malformed proc file string, '" + status + "' from " +
                        idPath + " read: " + status);
	    }

	} catch (IOException ioe) {
	    throw new DHDriverException("Can't read from proc file " + idPath);
	}

	return idString;
    }

    /**
     * Read the communication statistics of this DOM from the driver
     */
    public String getDrvrComStats() throws DHDriverException
    {
	String pairPath = "/proc/driver/domhub/card" + card + "/pair" + channel;
        String domPath = pairPath + "/dom" + subchannel;
        String comstatPath = domPath + "/comstat";

        File comstatFile = new File(comstatPath);
	if (!comstatFile.exists() || !comstatFile.canRead()) {
	    throw new DHDriverException("comstat proc file " + comstatPath + " doesn't exist!");
	}

	try {
	    return readStringFromProcFile(comstatPath);
	} catch (IOException ioe) {
	    throw new DHDriverException("Can't read from proc file " + comstatPath);
	}

    }

    /**
     * Read the last error string from the driver
     */
    public String getDrvrLastError() throws DHDriverException
    {
	String lasterrPath = "/proc/driver/domhub/lasterr";

        File lasterrFile = new File(lasterrPath);
	if (!lasterrFile.exists() || !lasterrFile.canRead()) {
	    throw new DHDriverException("lasterr proc file " + lasterrPath + " doesn't exist!");
	}

	try {
	    return readStringFromProcFile(lasterrPath);
	} catch (IOException ioe) {
	    throw new DHDriverException("Can't read from proc file " + lasterrPath);
	}

    }


    /**
     * This command will request that the DOM perform a time calibration
     * and return the ByteBuffer containing the data when the calibration is complete.
     *
     * @return ByteBuffer
     */
    public ByteBuffer getTCalibData(ByteBuffer retBuf) throws DHDriverException  {
        if (retBuf.capacity() != 292)
             throw new DHDriverException("ByteBuffer for Time Calibration Read is the " +
                                   "wrong size.  Need 292 bytes.");

        int totalBytesRead = 0;
        int nBytes = 0;
	int nTry = 0;
	int maxRtry = 10;

	String tcalibPath = "/proc/driver/domhub/card" + card + "/pair" +
                            channel + "/dom" + subchannel + "/tcalib";

        File tcalibFile = new File(tcalibPath);
	if (!tcalibFile.exists() || !tcalibFile.canWrite() || !tcalibFile.canRead()) {
	    throw new DHDriverException("tcalib proc file " + tcalibPath + " doesn't exist " +
                                        "or is unwritable or unreadable!");
	}

        FileChannel fc = null;
        try {

	    // this is set to get a single tcalibration data package
	    String cmdString = "single";

	    // A RandomAccessFile gives one FileChannel for both the write of the
	    // command and the read of the result.
	    RandomAccessFile raf = new RandomAccessFile(tcalibFile, "rw");
	    fc = raf.getChannel();
	    ByteBuffer cmdBuf = ByteBuffer.wrap(cmdString.getBytes());

	    // cmdBuf is wrapped once, so a retry writes only what earlier writes left, and nBytes adds
	    // them up. Retries sleep 0 to 49 ms each, at most 10 times.
	    nBytes = fc.write(cmdBuf);

	    // If write to proc fails after set amount of tries,
	    // close channel and throw error.
	    while ((nBytes != cmdString.length()) && nTry < maxRtry) {
		Thread.sleep(new Random().nextInt(50));
		nBytes += fc.write(cmdBuf);
		nTry++;
	    }
	    // Failure is a command not written whole when the retries end.
	    if (nBytes != cmdString.length()) {
		fc.close();
		throw new DHDriverException("Write to tcalib proc failed after "
			 + maxRtry + " attempts.");
	    }

	    // Give the DOM time to produce the result before reading it,
	    // then retry with random sleeps until 292 bytes have been read.
	    Thread.sleep(10);
	    nTry = 0;
	    totalBytesRead = fc.read(retBuf);
	    // A read of -1 at end of file is counted as 0 bytes.
	    if (totalBytesRead < 0) {
		totalBytesRead = 0;
	    }

	    // Reading goes on until the position reaches 292, with up to 10 more reads after sleeps of
	    // 0 to 99 ms each. The caller's buffer should start at position 0, or fewer than 292 bytes
	    // fit into it.
	    while ((retBuf.position() != 292) && nTry < maxRtry ) {
		Thread.sleep( new Random().nextInt(100));
		nBytes = 0;
		nBytes = fc.read(retBuf);
		if (nBytes < 0 ) {
		    nBytes = 0;
		}
		totalBytesRead += nBytes;
		nTry += 1;
	    }
	    // When the retries run out short of 292 bytes this only logs, and the partial data is still
	    // returned flipped; a caller can tell by a limit below 292.
	    if (retBuf.position() != 292) {

		fc.close();

		logger.error("DOM " + domID + " Read from tcalib proc failed. \n\t" +
			"  Card:" + card + " ; channel: " + channel + " ; subchannel: " + subchannel + "\n\t" +
			"  tcal read buffer: " + retBuf + " ; bytes read: " + totalBytesRead + "\n\t" +
			"  Driver Comm Stats: \n\t" + getDrvrComStats() + "\n\t" +
			"  Last Driver Error String: " + getDrvrLastError());

	    }
	    // Closing an already closed channel has no effect, so this runs on both the complete and
	    // the logged failure path.
	    fc.close();

	} catch (IOException e) {
	    throw new DHDriverException("Can't write to proc file " + tcalibPath);
	} catch (InterruptedException i) {
	} finally {
	    // A failed or interrupted exchange closes the file too.
	    try { if (fc != null) fc.close(); } catch (IOException e) { }
	}

	// An interrupted sleep also ends here, returning whatever had been read so far.
	return retBuf.flip();
    }

    /**
     * Read GPS Sync data from the driver
     *
     * @return ByteBuffer
     */
    public ByteBuffer getSyncGpsData()
        throws DHDriverException
    {

        // attempt to update the cached syncgps data for this card
	updateSyncGps();

        // The cache is per card and stays null until some driver on this card has validated a
        // record. The buffer returned is the cached object itself.
        syncGpsBuffer = syncGpsBuffArray[card];

        // After validation the record is rewound, so its position is 0 and it is returned as is;
        // once a caller has read it, the flip sets the limit to the moved position and starts
        // again at 0, giving all 22 bytes after a full read.
        if (syncGpsBuffer == null) {
            throw new DHDriverException("Card " + card + " syncgps reads have produced no valid syncgps records.");
        } else if (!(syncGpsBuffer.position() == 0)){
            // prepare the buffer for reading
            syncGpsBuffer.flip();
        }

        return syncGpsBuffer;
    }



    /**
     * Reboot the DOM by writing "reset" to its softboot proc file
     *
     */
    public void softboot()
        throws DHDriverException
    {
	String softbootPath = "/proc/driver/domhub/card" + card + "/pair" +
                            channel + "/dom" + subchannel + "/softboot";

        File softbootFile = new File(softbootPath);
	if (!softbootFile.exists() || !softbootFile.canWrite()) {
	    throw new DHDriverException("softboot proc file " + softbootPath + " doesn't exist" +
                                        " or is unwritable!");
	}

        try {

	    String cmdString = "reset";
	    FileChannel fc = new FileOutputStream(softbootFile).getChannel();

	    fc.write(ByteBuffer.wrap(cmdString.getBytes()));
	    fc.close();

	} catch (IOException e) {
	    throw new DHDriverException("Can't write to proc file " + softbootPath);
	}

    }

   /**
     * Read from a proc filesystem file and return the string read, without
     * its last character.  The callers handle the regular expression processing.
     *
     * @param filePathName path of the proc file
     * @return the string read from the file
     * @throws IOException
     */
    private String readStringFromProcFile(String filePathName)
	throws IOException
     {
	int maxBufferSize = MAX_MESSAGE_SIZE;
        File procFile = new File(filePathName);
        FileInputStream procFis = new FileInputStream(procFile);
	FileChannel procFileChannel = procFis.getChannel();
	ByteBuffer dstBuffer = ByteBuffer.allocate(maxBufferSize);
	int bytesRead = procFileChannel.read(dstBuffer);
	// The whole 4096 byte array is decoded, unfilled zero bytes included; the substring below cuts
	// them off.
	String readString = new String(dstBuffer.array());
	procFileChannel.close();
	procFis.close();

	// Only the first read of at most 4096 bytes is used, and its last character is dropped. The
	// file must yield at least one byte, since a read of 0 or -1 makes the end index negative and
	// substring throws. Cutting by byte count fits the string only while each byte decodes to one
	// char, as with ASCII text.
	return readString.substring(0,bytesRead-1);
     }

    /**
     * Validates whether a syncGps ByteBuffer constitutes valid data for a
     * DOR time calibration.
     *
     * The 22 byte record is read as:
     * 	1 byte:   skipped
     * 	ddd       3 bytes:  day count, must be numeric
     * 	1 byte:   separator
     * 	hh        2 bytes:  hours, must be numeric
     * 	1 byte:   separator
     * 	mm        2 bytes:  minutes, must be numeric
     * 	1 byte:   separator
     * 	ss        2 bytes:  seconds, must be numeric
     * 	1 byte:   separator
     * 	t_ref     8 bytes:  big endian DOR clock; its difference to the previous
     * 	          t_ref of the card must be a multiple of 20 000 000.
     *
     * @param buff ByteBuffer to test
     * @return true if the syncGps is valid
     */
    private boolean validateSyncGpsData(ByteBuffer buff) {
        // Only the position is reset; the limit stays where the caller's flip left it.
        if (!(buff.position() == 0))  buff.position(0);

	boolean validated = true;
	int ddd_lng = 3;
	int hh_lng = 2;
	int mm_lng = 2;
	int ss_lng = 2;

	// Get the day count
	  buff.get();
	  char[] ddd = new char[ddd_lng];
          ddd[0] = (char) buff.get(); ddd[1] = (char) buff.get(); ddd[2] = (char) buff.get();
	  String day_lit = new String(ddd);
	  if (day_lit.matches("\\d\\d\\d")) {
	      int day_i = (new Integer(day_lit)).intValue();
	}
	else {
	      logger.error("Card " + card + ": syncgps read has corrupt day string in GPS string.");
	      validated=false;
	}

	// Get the hours count
	  buff.get();
	  char[] hh = new char[hh_lng];
          hh[0] = (char) buff.get(); hh[1] = (char) buff.get();
	  String hours_lit = new String(hh);
	  if (hours_lit.matches("\\d\\d")) {
	      int hours_i = (new Integer(hours_lit)).intValue();
	  } else {
	      logger.error("Card " + card + ": syncgps read has corrupt hours string in GPS string.");
	      validated=false;
	  }

	// Get the minutes count
	  buff.get();
          char[] mm = new char[mm_lng];
          mm[0] = (char) buff.get(); mm[1] = (char) buff.get();
          String minutes_lit = new String(mm);
          if (minutes_lit.matches("\\d\\d")) {
	      int minutes_i = (new Integer(minutes_lit)).intValue();
	  } else {
	      logger.error("Card " + card + ": syncgps read has corrupt minutes string in GPS string.");
	      validated=false;
	  }

	// Get the seconds count
	  buff.get();
          char[] ss = new char[ss_lng];
          ss[0] = (char) buff.get(); ss[1] = (char) buff.get();
          String seconds_lit = new String(ss);
          if (seconds_lit.matches("\\d\\d")) {
	      int seconds_i = (new Integer(seconds_lit)).intValue();
	 } else {
	     logger.error("Card " + card + ": syncgps read has corrupt seconds string in GPS string.");
	    validated=false;
	}

	// Eat the separator
	  buff.get();
	// Get the tref
          buff.order(ByteOrder.BIG_ENDIAN);
          // The leading byte and the day, hour, minute and second fields with their separators
          // take 1+3+1+2+1+2+1+2+1 = 14 bytes, so t_ref fills bytes 14 to 21 of the 22 byte
          // record.
          long s_tref = buff.getLong();
          // The buffer is left in little-endian order, whatever order it had on entry, and this is
          // the buffer that getSyncGpsData hands out.
          buff.order(ByteOrder.LITTLE_ENDIAN);

	  logger.debug("Validating read of syncgps for card " + card + ":\n\t  DOR Time=" + s_tref + ":\n\t  Last DOR Time=" +
              lastDORSyncGpsTime[card] + ":\n\t  Difference=" + (s_tref - lastDORSyncGpsTime[card]));

	  // Skip the check when no previous tref has been recorded for this card
	  if (lastDORSyncGpsTime[card] != 0L) {
	      // The DOR clock difference to the last tref must be a multiple of 20 000 000
	      long deltaDORClock =  s_tref - lastDORSyncGpsTime[card];
	      // For example a last t_ref of 40 000 000 and a new one of 80 000 000 give 40 000 000 and
	      // pass, while 70 000 000 gives 30 000 000 and fails. Java's remainder keeps the sign of
	      // the dividend, so a backwards step of exactly 20 000 000 also passes.
	      if (deltaDORClock%20000000L!= 0L) {

                  logger.error("Card " + card + ": DOR clock between syncgps records was not" +
		      " a multiple of 20 000 000 as expected: " + deltaDORClock);

                  validated=false;
	       }
	  }
	  // Now set the global static value (for the given card) of the last tref value read in to the
	  // new value
	  lastDORSyncGpsTime[card] = s_tref;

	  // Be sure to set the buffer back to the starting position so other reads can be done
	  buff.rewind();
          return validated;
    }

  /**
   * Reads the syncgps records of the card from the driver and caches the last
   * one that passes validation.
   */
    private void updateSyncGps()
        throws DHDriverException
    {

	// Check to see if the procfile exists
	String syncgpsPath = "/proc/driver/domhub/card" + card + "/syncgps";

        File syncgpsFile = new File(syncgpsPath);
	if (!syncgpsFile.exists() || !syncgpsFile.canRead()) {
	    throw new DHDriverException("syncgps proc file " + syncgpsPath + " doesn't exist" +
                                       " or is unreadable!");
	}
        try {

	    FileChannel fc = new FileInputStream(syncgpsFile).getChannel();
	    int readLength = 0;
	    boolean done_reading = false;
	    int nRead = 0;
	    int extraReads = 0;

	    // Records are read one after another until a read returns 0 or -1; each valid record
	    // replaces the cached one, so the last valid record read is the one kept.
	    while (!done_reading) {
		syncGpsReadBuffer.position(0);
                readLength = fc.read(syncGpsReadBuffer);

		if (readLength == -1) {
		   logger.debug("On behalf of tcal for " + domID + " on card " + card + " read of syncgps returned -1 bytes");
 		  done_reading = true;
		}

		if (readLength == 0) {
		    logger.debug("On behalf of tcal for " + domID + " on card " + card + " read of syncgps returned 0 bytes");
		  done_reading = true;
		}

		if (readLength > 0 ) {

		    nRead = readLength;
		    extraReads = 0;
		    // The position is not reset here, so each extra read keeps filling the same record
		    // where the previous read stopped.
		    while (nRead < 22) {
		        nRead += fc.read(syncGpsReadBuffer);
		        if( nRead!= 22) {
			    logger.warn("Read from syncgps for card: " + card + " produced only " + nRead + "bytes.");
			}
		        extraReads += 1;
			if (extraReads == 25) break;
		    }

		    // Only when 22 bytes have been read will the validation be applied
		    if (nRead == 22) {
		        syncGpsReadBuffer.flip();

			if (validateSyncGpsData(syncGpsReadBuffer)) {
			    // The cache keeps a copy, so this driver's next read, valid or not, leaves it
			    // intact. The array is static, so every driver on the same card returns this
			    // record until one of them stores a newer one.
			    ByteBuffer record = ByteBuffer.allocateDirect(22);
			    record.put(syncGpsReadBuffer).flip();
			    syncGpsBuffArray[card] = record;
			    logger.debug("For DOM : " + domID + " - updated and validated syncgps rec for card: " + card );
			} else {
                            // Validation of the syncGps character buffer failed, do not map it to the global.
			    logger.error("Validation of the syncgps from card " + card + " did not pass validation. ");
                        }

                    } // End of the block conditioned on nRead == 22

		} // End of the block for reads greater than 0.

	    } // End of while not done reading loop
	    fc.close();
	} catch (IOException e) {
	    throw new DHDriverException("Can't read proc file " + syncgpsPath);
	}
    }

}
