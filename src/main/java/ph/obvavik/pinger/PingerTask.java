package ph.obvavik.pinger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;

import ph.obvavik.pinger.intrfc.IPinger;
import ph.obvavik.pinger.intrfc.IPingerListener;

/**
 * The PingerTask class handles the task of sending pings to the destination
 * server.
 * 
 * 
 */
public class PingerTask {

	/**
	 * Creates an object that handles the accessing of a Pinger task.
	 * 
	 * @param pinger
	 *            - reference to Pinger's users settings.
	 * @param listenerList
	 *            - reference to Pinger's current list of listeners
	 */
	public PingerTask(IPinger pinger, List<IPingerListener> listenerList) {
		this.pinger = pinger;
		this.listenerList = listenerList;
	}

	private final IPinger pinger;
	private final List<IPingerListener> listenerList;
	/**
	 * The latest check. Each start makes a new one, so a running check keeps its own settings and
	 * a stop reaches only the newest.
	 */
	private PingerLatencyCheck pingerLatencyCheck = new PingerLatencyCheck();

	/**
	 * The master class that handles socket connection latency checking. This
	 * class spawns a new thread that handles the check and calculations.
	 */
	private class PingerLatencyCheck implements Runnable {

		private volatile Thread thread;
		private String host;
		private int port;
		private int timeout;
		private int hopCount;
		private int interval;

		/**
		 * Initialize the user input configurations.
		 * 
		 * @param host
		 *            - the IPv4 or the URL of the server.
		 * @param port
		 *            - the port used for pinging.
		 * @param timeout
		 *            - the amount of time that socket connections wait before
		 *            timing out.
		 * @param hopCount
		 *            - the number of times socket connection will be done on the
		 *            server.
		 * @param interval
		 *            - the time between hops in milliseconds.
		 * 
		 * @return the reference to this object
		 */
		private PingerLatencyCheck init(String host, int port, int timeout, int hopCount,
				int interval) {
			this.host = host;
			this.port = port;
			this.timeout = timeout;
			this.hopCount = hopCount;
			this.interval = interval;
			return this;
		}

		/**
		 * Starts thread and begins latency check.
		 */
		private void start() {
			// Each start creates a new worker thread, and run executes on it.
			this.thread = new Thread(this);
			thread.start();
		}

		/**
		 * Stops thread.
		 */
		private void stop() {
			// Stopping only clears the reference that run polls between hops. The thread itself is
			// not interrupted.
			this.thread = null;
		}

		/**
		 * The function ran by the thread. The procedure executes {@code hopCount}
		 * times with the time between each hop defined by {@code interval}. A
		 * failure is reported if an initial connection to the server fails.
		 */
		@Override
		public void run() {
			long ms = 0;
			int hop = 0;
			// Cut to the hops that ran once the loop ends, so a stopped check counts no unrun hop.
			long[] roundTripTimes = new long[hopCount];
			long[] pingInMsArray = {};
			long[] jitterInMsArray = {};
			try {
				// This first probe is not counted as a hop. If it fails, only onError is sent, and
				// no progress or completion callbacks follow.
				if (checkSocketLatency(host, port, timeout) >= 0) {
					for (hop = 0; hop < hopCount; hop++) {
						// Checked before each hop, so stop() takes effect at the next hop
						// boundary.
						if (thread == null) {
							break;
						}
						// An interrupted sleep moves straight on to the next hop.
						try {
							roundTripTimes[hop] = checkSocketLatency(host, port, timeout);

							ms = roundTripTimes[hop];
							/* notify listener */
							PingerResult pingerResults = new PingerResult(ms, hop + 1);
							for (IPingerListener listener : listenerList) {
								listener.onProgress(pingerResults);
							} 
							// -1 means no pause between hops. 0 or more is slept as is.
							if (interval != -1) {
								Thread.sleep(interval);
							}
						} catch (InterruptedException e) {
							// Just continue loop
						}

					}
					roundTripTimes = Arrays.copyOf(roundTripTimes, hop);

					int packetSent;
					int packetRecieved;
					float packetLost;
					long averagePingInMs;
					long averageJitterInMs;

					packetSent = checkPacketSent(roundTripTimes);
					packetRecieved = checkPacketRecieved(roundTripTimes);
					packetLost = calculatePacketLost(packetSent, packetRecieved);
					// Failed hops (-1) are dropped here. Jitter and the average ping therefore use
					// only successful hops, and jitter is taken between neighbouring successes.
					pingInMsArray = makePingInMsArray(roundTripTimes);
					jitterInMsArray = makeJitterInMsArray(pingInMsArray);
					averagePingInMs = calculateAveragePingInMs(pingInMsArray);
					averageJitterInMs = calculateAverageJitterInMs(jitterInMsArray);

					/* notify listener */
					PingerResult pingerResults = new PingerResult(ms,
							hopCount,
							roundTripTimes,
							packetSent,
							packetRecieved,
							packetLost,
							pingInMsArray,
							jitterInMsArray,
							averagePingInMs,
							averageJitterInMs);
					for (IPingerListener listener : listenerList) {
						listener.onCompletion(pingerResults);
					}
				} else {
					/* notify listener */
					for (IPingerListener listener : listenerList) {
						listener.onError("Connection failed");
					}
				}
			} catch (ConcurrentModificationException e) {

			}
		}

	}

	/**
	 * Basic function that attempts to connect to the given URL {@code host}
	 * on the given {@code port}. This means the connection's latency will
	 * simulate the connection between the client and the concerned server.
	 * 
	 * @param host
	 *            - The IPV4 or the URL of the target server.
	 * @param port
	 *            - the port number to connect to.
	 * @param timeout
	 *            - the maximum amount of time {@code Socket.connect()} runs before
	 *            failing.
	 * @return returns a value of 0 or more representing the time taken for
	 *         the server to respond. Returns -1 if the connection failed.
	 */
	private long checkSocketLatency(String host, int port, int timeout) {
		try {
			// Timing starts before the address is built. Name resolution in InetSocketAddress
			// counts toward the latency.
			long startTime = System.nanoTime();
			Socket socket = new Socket();
			SocketAddress socketAddress = new InetSocketAddress(host, port);
			// An unresolvable host or a refused or timed-out connection throws IOException, which
			// becomes -1.
			socket.connect(socketAddress, timeout);
			if (!socket.isConnected()) {
				return -1;
			} else {
				long endTime = System.nanoTime();
				long diff = endTime - startTime;
				socket.close();
				// Integer division truncates to whole milliseconds. For example, 1,500,000 ns
				// gives 1 ms.
				return diff / 1000000l;
			}
		} catch (IOException e) {
			return -1;
		}

	}

	/**
	 * Returns the number of items in {@code roundTripTimes}.
	 * 
	 * @param roundTripTimes
	 *            - a list of times represented in milliseconds.
	 * @return the value representing the number of packets sent during a ping
	 *         operation.
	 * 
	 */
	private int checkPacketSent(long[] roundTripTimes) {
		return roundTripTimes.length;
	}

	/**
	 * Returns the number of nonnegative entries in {@code roundTripTimes}.
	 * 
	 * @param roundTripTimes
	 *            - a list of times represented in milliseconds.
	 * @return the value representing the number of packets received during a
	 *         ping operation.
	 */
	private int checkPacketRecieved(long[] roundTripTimes) {
		int packetRecieved = 0;
		for (long rtt : roundTripTimes) {
			// Failures are recorded as -1, so only 0 or more counts as received.
			if (rtt >= 0) {
				packetRecieved++;
			}
		}
		return packetRecieved;
	}

	/**
	 * Returns the fraction of sent packets that were not received.
	 * 
	 * @param packetSent
	 *            - the amount of packets sent
	 * @param packetRecieved
	 *            - the amount of packets recieved
	 */
	private float calculatePacketLost(int packetSent, int packetRecieved) {

		// For example, 3 sent and 2 received gives 1 - 2/3, about 0.333.
		return (1 - ((float) packetRecieved / packetSent));
	}

	/**
	 * Filters the times to a nonnegative array
	 * 
	 * @param roundTripTimes
	 *            - a list of times represented in milliseconds.
	 * 
	 */
	private long[] makePingInMsArray(long[] roundTripTimes) {
		List<Long> tempPingInMsList = new ArrayList<Long>();
		for (long roundTripTime : roundTripTimes) {
			if (roundTripTime >= 0)
				tempPingInMsList.add(roundTripTime);
		}

		long[] pingInMsArray = new long[tempPingInMsList.size()];

		int i = 0;
		for (long roundTripTime : tempPingInMsList) {
			pingInMsArray[i] = roundTripTime;
			i++;
		}
		return pingInMsArray;
	}

	/**
	 * 
	 * Calculate the average time to complete a ping operation between a server
	 * and a client.
	 * 
	 * @param pingInMsArray
	 *            - array of nonnegative millisecond round trip times.
	 * 
	 * @return the average number of milliseconds in a ping opeation, or -1 if
	 *         the array is empty.
	 */
	private long calculateAveragePingInMs(long[] pingInMsArray) {
		long averagePingInMs;
		long totalPingInMs = 0;
		for (long pings : pingInMsArray) {
			totalPingInMs += pings;
		}
		if (pingInMsArray.length > 0) {
			// Integer division truncates. For example, [10, 14, 11] gives 35 / 3 = 11.
			averagePingInMs = totalPingInMs / pingInMsArray.length;
		} else {
			averagePingInMs = -1;
		}
		return averagePingInMs;
	}

	/**
	 * Calculates the difference between the times on hop = k and hop = k+1.
	 * 
	 * @param pingInMsArray
	 *            - array of nonnegative millisecond round trip times
	 * 
	 * @return the absolute value of the difference between times to complete
	 *         requests.
	 */
	private long[] makeJitterInMsArray(long[] pingInMsArray) {
		List<Long> tempJitterInMsList = new ArrayList<Long>();
		int i = 0;
		for (long pingInMsTime : pingInMsArray) {

			// The last element has no successor, so n pings yield n - 1 jitters.
			if (i < pingInMsArray.length - 1) {
				// The difference is made absolute below, so the order of subtraction does not
				// matter.
				long tempJitter = pingInMsTime - pingInMsArray[i + 1];
				if (tempJitter < 0) {
					tempJitter = tempJitter * -1;
				}
				tempJitterInMsList.add(tempJitter);
			}
			i++;
		}

		long[] jitterInMsArray = new long[tempJitterInMsList.size()];
		i = 0;
		for (long jitterInMs : tempJitterInMsList) {
			jitterInMsArray[i] = jitterInMs;
			i++;
		}

		return jitterInMsArray;
	}

	/**
	 * Returns an integer of milliseconds average between hops of a ping.
	 * 
	 * @param jitterInMsArray
	 *            - the difference between times to complete different hops of
	 *            the same ping.
	 * @return the average number of milliseconds in a Jitter, or -1 if the
	 *         array is empty.
	 */
	private long calculateAverageJitterInMs(long jitterInMsArray[]) {
		long jitterInMs;
		long totalJitterInMs = 0;
		for (long hopTieDifference : jitterInMsArray) {
			totalJitterInMs += hopTieDifference;
		}
		if (jitterInMsArray.length > 0) {
			// Integer division truncates. For example, [4, 3] gives 7 / 2 = 3.
			jitterInMs = totalJitterInMs / jitterInMsArray.length;
		} else {
			jitterInMs = -1;
		}
		return jitterInMs;

	}

	/**
	 * Stops an ongoing latency check.
	 */
	public void stopLatencyCheck() {
		pingerLatencyCheck.stop();
	}

	/**
	 * Starts a new latency check on a new thread using the settings of the
	 * pinger; results are passed to the registered listeners.
	 * 
	 * @param host
	 *            - the remote server's host URL.
	 */
	public void startLatencyCheck(String host) {
		int port = PingerConst.DEFAULT_LATENCY_PORT;
		// Every branch ends with the pinger's current value. The comparison with the default only
		// decides whether the hopCount clamp below applies.
		if (port != pinger.getPort()) {
			port = pinger.getPort();
		}

		int timeout = PingerConst.DEFAULT_LATENCY_TIMEOUT;
		if (timeout != pinger.getTimeout()) {
			timeout = pinger.getTimeout();
		}

		int hopCount = PingerConst.DEFAULT_LATENCY_HOP_COUNT;
		if (hopCount != pinger.getHopCount()) {
			hopCount = pinger.getHopCount();
			// For example, 0 or -3 becomes 1, so at least one hop runs.
			if (hopCount <= 0) {
				hopCount = 1;
			}
		}
		int interval = PingerConst.DEFAULT_LATENCY_INTERVAL;
		if (interval != pinger.getInterval()) {
			interval = pinger.getInterval();
		}

		/* Start Pinger thread */
		pingerLatencyCheck = new PingerLatencyCheck().init(host, port, timeout, hopCount, interval);
		// Settings are copied into the check before the thread starts, so later setter calls do
		// not reach it.
		pingerLatencyCheck.start();

	}

}
