/*
 * Sends one MsghandGetDomappRelease request over TCP to localhost:4501, or to the host and port
 * given as the first two arguments. It prints the request and the decoded reply, then closes the
 * connection. sendMsgBB and receiveMsgBB share the static channel sc, which main must open and
 * connect first.
 */
package icecube.daq.domhub.messaging.test;

import icecube.daq.domhub.messaging.DOMMsg;
import icecube.daq.domhub.messaging.MsghandGetDomappRelease;
import icecube.daq.domhub.messaging.UnknownMsgTypeException;
import icecube.daq.domhub.util.Unsigned;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class TestMsghandGetDomappRelease {
	
	private static String host = "localhost";
	private static int port = 4501;
	
	private static SocketChannel sc;
	
	public static void main(String[] args) {
	
		if(args.length>0) {
			host = args[0];
			if(args.length>1) {
				port = (new Integer(args[1])).intValue();
			}
		}
		
		// Only IOException is caught; it is printed and main then returns normally.
		try {

			// create SocketChannel
			sc = SocketChannel.open();
			InetSocketAddress sa = new InetSocketAddress(host, port);
			sc.configureBlocking(true);
			sc.connect(sa);
			// The body closes sc at its end, so the loop runs at most once.
			while (sc.isConnected()) {
				
				System.out.println("\nMsgHandler: MsghandGetDomappRelease ===>\n");
						
				DOMMsg dm = new MsghandGetDomappRelease();
				System.out.println(dm);
							
				sendMsgBB(dm.getMsgBuffer());

				// receive the response
				ByteBuffer bb = receiveMsgBB();
				// Flipping makes the received bytes readable from position 0 up to a limit at the
				// last byte received.
				bb.flip();
				try {
					MsghandGetDomappRelease ae2 = (MsghandGetDomappRelease) DOMMsg.getMsgFromByteBuffer(bb);
					System.out.println(ae2);
				} catch (UnknownMsgTypeException e) {
					e.printStackTrace();
				}
				
				sc.close();
			}

			System.out.println("");
			
		} catch (IOException e) {
			System.out.println(e);
		}
		
	}

	public static void sendMsgBB(ByteBuffer bb) {
		try {
			int msgSize = bb.limit();
			int sent = 0;
			// sent adds up bytes across calls, because one write may send only part of the buffer.
			while (sent < msgSize) {
				if (sc.isConnected()) {
					sent += sc.write(bb);
				}
			}
		} catch (IOException e) {
			System.out.println(e);
		}
	}
	
	public static ByteBuffer receiveMsgBB() {
		ByteBuffer bulkIn = ByteBuffer.allocate(4096);
		try {
			System.out.println(" about to start receiveMsgBB...");
			int nread = 0;
			if (sc.isConnected()) {
				// read header from socket
				nread += sc.read(bulkIn);
				System.out.println("Just read " + nread + "bytes");

				// read body from socket
				while (nread < 8+Unsigned.getUnsignedShort(bulkIn, 2)) {
					// Reading continues until the 8-byte header plus the value
					// Unsigned.getUnsignedShort reads at offset 2 has arrived; an end of stream
					// throws instead.
					int n = sc.read(bulkIn);
					if (n == -1) {
						throw new IOException("connection closed before the whole reply came");
					}
					nread += n;
				}			
			}
		} catch (IOException e) {
			System.out.println(e);
		}
		return bulkIn;
	}


}
