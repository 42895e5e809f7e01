package ph.obvavik.pinger.intrfc;

/**
 * The task reads these getters once per start. Port, timeout and interval are used as returned,
 * while a hop count of 0 or less becomes 1.
 */
public interface IPinger {
	/**
	 * Basic addListener listener registration function.
	 * 
	 * @param listener
	 *            - the listener registrant
	 */
	public void addPingerListener(IPingerListener listener);

	/**
	 * Basic removeListener listener cancellation function.
	 * 
	 * @param listener
	 *            - the listener to remove
	 */
	public void removePingerListener(IPingerListener listener);

	/**
	 * Get the port latency check will be done on.
	 * 
	 * @return port number to use
	 */
	public int getPort();

	/**
	 * Get the integer limit (in millis) for which socket connection attempts
	 * aborts on failure.
	 * 
	 * @return milliseconds before connection attempt aborts
	 */
	public int getTimeout();

	/**
	 * Get the number of times ping will be done on a server.
	 * 
	 * @return number of times to ping.
	 * 
	 */
	public int getHopCount();

	/**
	 * Get the number of milliseconds interval between each ping. A value of
	 * '-1' disables interval and will send pings to the server immediately.
	 * Otherwise, the value should be a positive integer.
	 * 
	 * @return milliseconds between pings.
	 */
	public int getInterval();
}
