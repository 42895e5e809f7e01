package ph.obvavik.pinger;

/**
 * Library's default constants.
 * 
 * 
 */
public class PingerConst {

	/**
	 * Default 4 seconds of sockets attempt to connect to a server. After this
	 * time, it will abort operation.
	 */
	public static final int DEFAULT_LATENCY_TIMEOUT = 4000;
	/**
	 * 4 times of request for each ping operation to a target server.
	 */
	public static final int DEFAULT_LATENCY_HOP_COUNT = 4;
	/**
	 * No interval between each ping. Each ping will immediately continue with
	 * another ping.
	 */
	public static final int DEFAULT_LATENCY_INTERVAL = -1;
	/**
	 * Default port of 80 is specified to simulate the regular activity of an
	 * internet browser accessing a server.
	 */
	public static final int DEFAULT_LATENCY_PORT = 80;

}
