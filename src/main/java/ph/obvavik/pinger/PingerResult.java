package ph.obvavik.pinger;

/**
 * 
 * This is the final object returned (and passed by a callback) after a set
 * number of pings.
 * 
 * 
 */
public class PingerResult {

	/**
	 * A progress result sets only ms and hop. A completion result sets everything except hop,
	 * which stays 0.
	 */
	private long ms;
	private int hop;
	private int hopCount;
	/**
	 * Only progress results keep this default. Completion results replace it with the task's array
	 * of one entry per hop that ran: hopCount, or fewer after a stop.
	 */
	private long[] roundTripTimes = new long[PingerConst.DEFAULT_LATENCY_HOP_COUNT];
	private int packetSent;
	private int packetRecieved;
	private float packetLost;
	private long[] pingInMsArray = {};
	private long[] jitterInMsArray = {};
	private long averagePingInMs;
	private long averageJitterInMs;

	/**
	 * If the ping operation has not completed, the hopCount is not yet final
	 * and so it returns the value so far.
	 * 
	 * @param ms
	 *            - latency result of one hop
	 * @param hop
	 *            - current counted this far
	 */
	public PingerResult(long ms, int hop) {
		this.ms = ms;
		this.hop = hop;
	}

	/**
	 * If the ping operation has completed, returns the latency duration of the
	 * last check. This may also return a negative number which means the
	 * connection failed.
	 * 
	 * @return the latency in milliseconds. If negative value, connection
	 *         failed.
	 */
	public long getMs() {
		// On completion this holds the last hop's time. It can be -1 even when earlier hops
		// succeeded.
		return ms;
	}

	/**
	 * Returns a positive integer representing the number of times the ping
	 * operation was done on the remote server so far. This only applies during
	 * a progress state.
	 * 
	 * @return the number of times a ping operation has been done so far.
	 */
	public long getHopNum() {
		// This is 1-based, so the first progress call reports 1.
		return hop;
	}

	/**
	 * Creates a result holding all data of a completed ping operation.
	 */
	public PingerResult(long ms, int hopCount, long[] roundTripTimes,
			int packetSent, int packetRecieved, float packetLost,
			long[] pingInMsArray, long[] jitterInMsArray,
			long averagePingInMs, long averageJitterInMs) {
		this.ms = ms;
		this.hopCount = hopCount;
		// Arrays are stored as given, and the getters return the same references.
		this.roundTripTimes = roundTripTimes;
		this.packetSent = packetSent;
		this.packetRecieved = packetRecieved;
		this.packetLost = packetLost;
		this.pingInMsArray = pingInMsArray;
		this.jitterInMsArray = jitterInMsArray;
		this.averagePingInMs = averagePingInMs;
		this.averageJitterInMs = averageJitterInMs;
	}

	/**
	 * Get the number of requests.
	 * 
	 * @return the ammount of times a ping request was sent to a remote server.
	 * */
	public long getHopCount() {
		return hopCount;
	}

	/**
	 * Get the times to complete a request.
	 * 
	 * @return a list of round trip times (in milliseconds) to complete each
	 *         ping.
	 */
	public long[] getRoundTripTimes() {
		// Failed hops appear here as -1.
		return roundTripTimes;
	}

	/**
	 * Represents the number of packets sent during a ping operation.
	 * 
	 * @return the number of packets sent during a ping operation.
	 * 
	 */
	public int getPacketSent() {
		return packetSent;
	}

	/**
	 * Represents the number of packets successfully received during a ping
	 * operation.
	 * 
	 * @return the number of packets successfully recieved.
	 */
	public int getPacketRecieved() {
		return packetRecieved;
	}

	/**
	 * Represents the rate between the number of packets lost and the number of
	 * packets sent.
	 * 
	 * @return the fraction of packets lost in a ping opearation.
	 */
	public float getPacketLost() {
		// The value ranges from 0 to 1. For example, 4 sent and 3 received gives 0.25. A check
		// stopped before its first hop sent nothing, and gives NaN.
		return packetLost;
	}

	/**
	 * @return an array of the times (in milliseconds) of the successful pings.
	 */
	public long[] getPings() {
		return pingInMsArray;
	}

	/**
	 * Represent the absolute difference between the latencies within a hop.
	 * 
	 * @return the difference between the latencies of two successive hops
	 *         k and k+1
	 */
	public long[] getJitters() {
		// The length is one less than getPings(), or 0. Pings [10, 14, 11] give jitters [4, 3].
		return jitterInMsArray;
	}

	/**
	 * Returns the average amount of milliseconds between a request and its
	 * response.
	 * 
	 * @return the average number of milliseconds in a ping operation.
	 */
	public long getAveragePing() {
		return averagePingInMs;
	}

	/**
	 * Returns the average jitter (ms) between each hop. The lower the better.
	 * 
	 * @return the average number of milliseconds in a jitter in a ping
	 *         opeation.
	 */
	public long getAverageJitter() {
		return averageJitterInMs;
	}

}
