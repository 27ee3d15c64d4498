/*
 * Finds a server on the local network by UDP. sendAndRecieveDatagram sends a fixed request to port
 * 35891 at the configured address and waits up to five seconds for a reply containing "NCheck".
 * When such a reply holds a port that getPortnumber can read, it returns the sender's IP and that
 * port. If the first attempt fails and the address is the default broadcast, the same exchange is
 * repeated on each up, non-loopback interface's broadcast address. It returns null when nothing
 * usable answers.
 */
package com.pelnenor.ncheck_personal.util;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtils {

	private static final String TAG = NetworkUtils.class.getSimpleName();
	private static final String DATA = "NCheck";

	/**
	 * Because groupCount() reports the pattern's two groups, the branch is always taken. find()
	 * locates the first match, and the whole matched text is parsed with Integer.valueOf. That
	 * call throws when there is no match or the text holds non-digits, so callers keep it inside
	 * their catch blocks.
	 */
	private static int getPortnumber(String msg) {
		String patternPort = "\\w+([0-9]+)\\w+([0-9]+)"; 
		Pattern pp = Pattern.compile(patternPort);
		Matcher mp = pp.matcher(msg);
		if (mp.groupCount() > 0) {
            mp.find();
            return Integer.valueOf(mp.group());
		}
		return -1;
	}
    public static String[] sendAndRecieveDatagram() {
        int timeout = 5000;                 
        // Where to ask: the broadcast address by default; any other address is asked alone (tests use 127.0.0.1).
        String address = System.getProperty("ncheck.discovery.address", "255.255.255.255");
        DatagramSocket socket = null;
        DatagramPacket pack = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            // receive() gives up after this timeout with an exception, which the inner catch
            // blocks swallow so the search moves on.
            socket.setSoTimeout(timeout);
            byte[] bufferMessageSend = DATA.getBytes();
             
            int length = bufferMessageSend.length;

            // The request is two header bytes followed by the ASCII of "NCheck", eight bytes in
            // all.
            byte[] bytes = new byte[length + 2];            
            bytes[0] = 0x00;
            bytes[1] = 0x06;

            System.arraycopy(bufferMessageSend, 0, bytes, 2, length);
            
    		byte[] bufferRecieve = new byte[50000];
    		DatagramPacket recievePack = new DatagramPacket(bufferRecieve, bufferRecieve.length);
            try {
				pack = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(address), 35891);
				socket.send(pack);
				socket.receive(recievePack);
				// The whole 50000-byte buffer is decoded, and trim() then strips the unused
				// trailing zero bytes, since NUL counts as whitespace for trim.
				String line = new String(recievePack.getData()).trim();
				String serverIP = null;
				int port = -1;
	            if (line.contains(DATA)) {
	                serverIP = recievePack.getAddress().getHostAddress();
	                port = getPortnumber(line);
	                // A reply that contains "NCheck" but yields no positive port falls through to
	                // the per-interface search.
	                if (port > 0) {
	                	return new String[] { serverIP, String.valueOf(port) };
	                }
	                Log.d(TAG, ">>> Server IP: " + recievePack.getAddress().getHostAddress());
	            } else {
	                Log.d(TAG, ">>> Message: " + line);
	            }
	            Log.d(TAG, ">>> Request packet sent to: 255.255.255.255 (DEFAULT)");
            } catch (Exception e) {
			}
            
            for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements(); ) {
               NetworkInterface networkInterface = interfaces.nextElement();
               // Interfaces are only tried for the default broadcast address; any other configured
               // address leaves this loop doing nothing.
               if (networkInterface.isLoopback() || !networkInterface.isUp() || !address.equals("255.255.255.255")) {
                   continue;    
               }               
               for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                   InetAddress broadcast = interfaceAddress.getBroadcast();
                   // Interfaces without IPv4 broadcast support report a null broadcast address and
                   // are skipped.
                   if (broadcast == null) {
                       continue;
                   }
                   try {
                       pack = new DatagramPacket(bytes, bytes.length, broadcast, 35891);
                       socket.send(pack);
                       
               		byte[] bufferRec = new byte[50000];
                       recievePack = new DatagramPacket(bufferRec, bufferRec.length);
                       socket.receive(recievePack);
        			String line = new String(recievePack.getData()).trim();
        			String serverIP = null;
        			int port = -1;
        	            if (line.contains(DATA)) {
        	                serverIP = recievePack.getAddress().getHostAddress();
        	                port = getPortnumber(line);
        					if (port > 0) {
        						return new String[] { serverIP, String.valueOf(port) };
        	                }
        	                
        	            } else {
        	                Log.d(TAG, ">>> Message: " + line);
        	            }
                   } catch (Exception e) {
					}
                   Log.d(TAG, ">>> Request packet sent to: " + broadcast.getHostAddress() + "; Interface: " + networkInterface.getDisplayName());
              }
            }
            Log.d(TAG, ">>> Done looping over all network interfaces. Now waiting for a reply!");

        } catch (IOException e) {
        	Log.d(TAG, e.toString());
        } finally {
        	if (socket != null) {
        		socket.close();
        	}
        }
        // Reached after every attempt timed out, failed or gave an unusable reply, or after an
        // IOException from socket setup or interface listing.
        return null;
    }
}
