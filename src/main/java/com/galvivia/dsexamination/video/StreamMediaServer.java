/*
 * Accepts local TCP connections on the loopback address and hands each one to a StreamMediaProxy,
 * which serves them on its own thread. start binds the listening socket once, records the port
 * actually bound in the shared listenPort that getPort returns, and starts both the accept thread
 * and the proxy. stop closes the listener, stops the proxy and then waits for the accept thread.
 */
package com.galvivia.dsexamination.video;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class StreamMediaServer implements Runnable {
    private ServerSocket server = null;
    private StreamMediaProxy proxy = new StreamMediaProxy();
    private Thread thread;
    private volatile boolean isRunning = false;
    private static int listenPort = 6565;
    
    private static final String TAG = StreamMediaServer.class.getName();
    
    public static int getPort() {
    	return listenPort;    	
    }

    
    public void start() {
    	if (this.server == null) {
	    	try {
				// Tries the last known port, 6565 at first; if that cannot be bound, port 0 lets
				// the system pick any free port.
				this.server = new ServerSocket(listenPort, 0, InetAddress.getLoopbackAddress());
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				try {
					this.server = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
				} catch (UnknownHostException e1) {
					e.printStackTrace();
				} catch (IOException e1) {
					e.printStackTrace();
				}
			}
	    	try {
				// The 500 ms accept timeout makes accept return regularly, so the loop can see
				// isRunning turn false and run the timeout check even when no new connections
				// arrive.
				this.server.setSoTimeout(500);
			} catch (SocketException e) {
				e.printStackTrace();
			}
	    	// Stores the port actually bound, which differs from 6565 after the fallback, so
	    	// getPort reports where clients must connect.
	    	listenPort = this.server.getLocalPort();
	    	Log.d(TAG, "Listen port: " + listenPort);
	    	
	        this.isRunning = true;
	        this.thread = new Thread(this);
	        this.thread.start();
	        
	        proxy.start();
    	}
    }
    
    public void stop() {
    	this.isRunning = false;
    	// Closing the listener makes a blocked accept throw, which the loop swallows before
    	// checking isRunning again.
    	if (this.server != null) {
	    	try {
				this.server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	this.server = null;
    	}
    	
    	this.proxy.stop();
    	
        if (this.thread != null) {
            this.thread.interrupt();
            try {
                this.thread.join(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        while (this.isRunning) {
            try {
                // Timeouts and other accept errors are swallowed, so the loop keeps going.
                Socket socket = this.server.accept();

                if (socket != null) {
                	Log.d(TAG, "Accept socket: " + socket.getPort());
                	proxy.add(new MySocket(socket));
                }
            } catch (Exception e) {}

            // close the socket whose send has stalled for 2 seconds
        	proxy.closeTimeoutSocket();
        }
    }
}
