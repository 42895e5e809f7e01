package ph.obvavik.pinger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ph.obvavik.pinger.intrfc.IPinger;
import ph.obvavik.pinger.intrfc.IPingerListener;

/**
 * A class that handles connection latency checking between two endpoints.
 * 
 * 
 */
public class Pinger implements IPinger {

	/**
	 * This list is handed to the task below, and the task iterates this same list. Adding,
	 * removing or clearing listeners while a check runs changes who gets the remaining callbacks;
	 * the list is copied on change, so a running notification goes on over the old copy.
	 */
	private final List<IPingerListener> listenerList = new CopyOnWriteArrayList<IPingerListener>();
	/**
	 * Field initializers run in order, so listenerList must stay declared above this line.
	 * Otherwise the task would receive null.
	 */
	private final PingerTask task = new PingerTask(this, listenerList);

	/**
	 * Basic addListener listener registration function.
	 * 
	 * @param listener
	 *            - the listener registrant
	 */
	@Override
	public void addPingerListener(IPingerListener listener) {
		// Callbacks are invoked on the check's worker thread, not on the thread that called ping.
		listenerList.add(listener);
	}

	/**
	 * Basic removeListener listener cancellation function.
	 * 
	 * @param listener
	 *            - the listener to remove
	 */
	@Override
	public void removePingerListener(IPingerListener listener) {
		listenerList.remove(listener);
	}

	/**
	 * These settings are read once, when a check starts. Changing them later does not affect a
	 * check already running.
	 */
	private int port = PingerConst.DEFAULT_LATENCY_PORT;
	private int timeout = PingerConst.DEFAULT_LATENCY_TIMEOUT;
	private int hopCount = PingerConst.DEFAULT_LATENCY_HOP_COUNT;
	private int interval = PingerConst.DEFAULT_LATENCY_INTERVAL;

	/**
	 * Simplest way to invoke a connection ping between server and client using
	 * the current configurations.
	 * 
	 * @param host
	 *            - the server IP address or URL.
	 */
	public void ping(String host) {
		task.startLatencyCheck(host);
	}

	/**
	 * A way to invoke a connection ping between the client and a server on the
	 * given port, using the current values for the other configurations.
	 * 
	 * @param host
	 *            - the server IP address or URL.
	 * @param port
	 *            - the target port of the server.
	 */
	public void ping(String host, int port) {
		// The setters persist. After ping(host, 8080), a later ping(host) also uses port 8080.
		setPort(port);
		task.startLatencyCheck(host);
	}

	/**
	 * A way to invoke a connection ping between the client and a server with
	 * configurations specified by the user.
	 * 
	 * @param host
	 *            - the server IP address or URL.
	 * @param port
	 *            - the target port of the server.
	 * @param timeout
	 *            - the time limit until connection aborts.
	 */
	public void ping(String host, int port, int timeout) {
		setPort(port);
		setTimeout(timeout);
		task.startLatencyCheck(host);
	}

	/**
	 * A way to invoke a connection ping between the client and a server with
	 * configurations specified by the user.
	 * 
	 * @param host
	 *            - the server IP address or URL.
	 * @param port
	 *            - the target port of the server.
	 * @param timeout
	 *            - the time limit until connection aborts.
	 * @param hopCount
	 *            - the number of times to repeat a ping request.
	 */
	public void ping(String host, int port, int timeout, int hopCount) {
		setPort(port);
		setTimeout(timeout);
		setHopCount(hopCount);
		task.startLatencyCheck(host);
	}

	/**
	 * A way to invoke a connection ping between the client and a server with
	 * configurations specified by the user.
	 * 
	 * @param host
	 *            - the server IP address or URL.
	 * @param port
	 *            - the target port of the server.
	 * @param timeout
	 *            - the time limit until connection aborts.
	 * @param hopCount
	 *            - the number of times to repeat a ping request.
	 * @param interval
	 *            - the milliseconds between pings.
	 */
	public void ping(String host, int port, int timeout, int hopCount,
			int interval) {
		setPort(port);
		setTimeout(timeout);
		setHopCount(hopCount);
		setInterval(interval);
		task.startLatencyCheck(host);
	}

	/**
	 * Set the port latency check will be done on.
	 * 
	 * @param port
	 *            - port number to use
	 */
	public void setPort(int port) {
		// The port must be 0 to 65535. InetSocketAddress rejects other values with
		// IllegalArgumentException.
		this.port = port;
	}

	/**
	 * Set the integer limit (in millis) for which socket connection attempts
	 * aborts.
	 * 
	 * @param timeout
	 *            - milliseconds before connection aborts
	 */
	public void setTimeout(int timeout) {
		// Socket.connect treats 0 as no time limit and rejects negative values.
		this.timeout = timeout;
	}

	/**
	 * Set the number of times ping will be done on a server.
	 * 
	 * @param hopCount
	 *            - number of times to ping.
	 * 
	 */
	public void setHopCount(int hopCount) {
		// Values of 0 or less are raised to 1 when a check starts.
		this.hopCount = hopCount;
	}

	/**
	 * Set the number of milliseconds interval between each ping. A value of
	 * '-1' disables interval and will send pings to the server immediately
	 * after a response from the server was received. Otherwise, the value
	 * should be a positive integer.
	 * 
	 * @param interval
	 *            - milliseconds between pings.
	 */
	public void setInterval(int interval) {
		// Any value other than -1 goes straight to Thread.sleep, which rejects negatives. So use
		// -1 or a value of 0 or more.
		this.interval = interval;
	}

	/**
	 * Get the port latency check will be done on.
	 * 
	 * @return port number to use
	 */
	@Override
	public int getPort() {
		return port;
	}

	/**
	 * Get the integer limit (in millis) for which socket connection attempts
	 * aborts on failure.
	 * 
	 * @return milliseconds before connection attempt aborts
	 */
	@Override
	public int getTimeout() {
		return timeout;
	}

	/**
	 * Get the number of times ping will be done on a server.
	 * 
	 * @return number of times to ping.
	 * 
	 */
	@Override
	public int getHopCount() {
		return hopCount;
	}

	/**
	 * Get the number of milliseconds interval between each ping. A value of
	 * '-1' disables interval and will send pings to the server immediately.
	 * Otherwise, the value should be a positive integer.
	 * 
	 * @return milliseconds between pings.
	 */
	@Override
	public int getInterval() {
		return interval;
	}

	/**
	 * Stops an ongoing latency check.
	 */
	public void forceStopTask() {
		// The stop is seen only before the next hop, not during a connect or a sleep. Listeners
		// still receive onCompletion afterwards.
		task.stopLatencyCheck();
	}

	/**
	 * Clear all listeners
	 */
	public void clearListeners() {
		// With no listeners, a started check still runs, but its results reach no one.
		listenerList.clear();
	}

}
