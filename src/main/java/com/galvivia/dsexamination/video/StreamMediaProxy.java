/*
 * Runs one background thread that serves all accepted connections in turn. Each pass copies the
 * client list under its lock, then calls receive and send once for each open client, so large
 * files go out one slice per client per pass. Closed clients are removed from the list.
 * sendTimeMillis and currClient are shared with the thread calling closeTimeoutSocket, which
 * closes the socket of a client whose receive-and-send step has run for over 2 seconds.
 */
package com.galvivia.dsexamination.video;

import android.util.Log;

import java.util.ArrayList;

public class StreamMediaProxy implements Runnable {
	private ArrayList<MySocket> clients = new ArrayList<MySocket>();
	private Thread thread;
	private volatile boolean isRunning = false;
	private volatile long sendTimeMillis = 0;
	private volatile MySocket currClient = null;
	
	private static final String TAG = StreamMediaServer.class.getName();

	public void start() {
		this.isRunning = true;
		this.thread = new Thread(this);
		this.thread.start();
	}

	/**
	 * Stops the loop and waits up to 5 seconds for it, then closes every client still open and
	 * empties the list.
	 */
	public void stop() {
		this.isRunning = false;
		if (this.thread != null) {
			this.thread.interrupt();
			try {
				this.thread.join(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		synchronized (this.clients) {
			for (MySocket client : this.clients) {
				if (!client.isClosed())
					client.closeSocket();
			}
			this.clients.clear();
		}
	}

	public void add(MySocket socket) {
		Log.d(TAG, "Add socket: " + socket.socket.getPort());
		synchronized (this.clients) {
			this.clients.add(socket);
		}
	}

	public void closeTimeoutSocket() {
		// Fires only while currClient is inside its receive/send step, since sendTimeMillis holds
		// that step's start time only until the step returns.
		if (sendTimeMillis + 2000 < System.currentTimeMillis()
				&& currClient != null) {
			Log.d(TAG, "Close timeout socket: " + currClient.url);
			currClient.closeSocket();
			currClient = null;
		}
	}

	@Override
	public void run() {
		while (this.isRunning) {
			// Waits 500 ms at a time while no client is connected.
			if (this.clients.size() == 0) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
				}
				continue;
			}

			boolean isActive = false;

			ArrayList<MySocket> clientsTemp = null;

			synchronized (this.clients) {
				// Iterating a copy lets add run from the accept thread without the lock being held
				// for the whole pass.
				clientsTemp = (ArrayList<MySocket>) this.clients.clone();
			}

			for (MySocket client : clientsTemp) {
				if (!client.isClosed()) {
					// check whether need to accept new http request from client
					if (client.receive())
						isActive = true;

					// update timeout of a socket
					sendTimeMillis = System.currentTimeMillis();
					currClient = client;

					// send media stream to client
					if (client.send())
						isActive = true;

					// after sending a slice, push the timeout far into the
					// future so only a stalled send gets closed
					sendTimeMillis += 36000000000L;
				} else {
					Log.d(TAG, "Remove socket: " + client.url);
					synchronized (this.clients) {
						this.clients.remove(client);
					}
					// Ends the pass after one removal; the clients after it wait until the next
					// pass.
					break;
				}
			}

			try {
				// Polls every 1 ms while any client did work, otherwise every 50 ms.
				Thread.sleep(isActive ? 1 : 50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
