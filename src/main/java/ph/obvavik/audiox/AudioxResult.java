package ph.obvavik.audiox;

/**
* Audiox result.
*/
public class AudioxResult {

	// data line properties

	private String mode;																// capture or playback
	/**
	 * For capture, bytes ready to read; for playback, bytes that can be written without blocking.
	 */
	private int available;																// available space in bytes
	private int bufferSize;																// capture or playback buffer size
	/**
	 * The int form can wrap on long streams: at 16000 frames per second it passes 2^31 after about
	 * 134,218 seconds.
	 */
	private int framePosition;															// current frame position
	/**
	 * The line may report AudioSystem.NOT_SPECIFIED when it has no level.
	 */
	private float level;																// current input level
	private long longFramePosition;														// long frame position
	/**
	 * Follows the frame count and sample rate, e.g. 16000 frames at 16000 Hz is one second,
	 * 1,000,000 microseconds.
	 */
	private long microsecondPosition;													// current media time
	private boolean active;																// active boolean
	private boolean running;															// running boolean

	// mixer properties

	private int mixerIndex;																// mixer index
	/**
	 * String.valueOf of the Mixer.Info.
	 */
	private String mixerInfo;															// mixer info
	private String mixerDescription;													// mixer description
	private String mixerName;															// mixer name
	private String mixerVendor;															// mixer vendor
	private String mixerVersion;														// mixer version

	/**
	* Constructor.
	* 
	* @param mode Mode (capture or playback).
	* @param available TargetDataLine.available() as soon as capture buffers it.
	* @param bufferSize TargetDataLine.getBufferSize().
	* @param framePosition TargetDataLine.getFramePosition().
	* @param level TargetDataLine.getLevel().
	* @param longFramePosition TargetDataLine.getLongFramePosition().
	* @param microsecondPosition TargetDataLine.getMicrosecondPosition().
	* @param active TargetDataLine.isActive().
	* @param running TargetDataLine.isRunning().
	* @param mixerIndex Mixer index.
	* @param mixerInfo Mixer info.
	* @param mixerDescription Mixer description.
	* @param mixerName Mixer name.
	* @param mixerVendor Mixer vendor.
	* @param mixerVersion Mixer version.
	*/
	public AudioxResult (String mode,
						 int available,
						 int bufferSize,
						 int framePosition,
						 float level,
						 long longFramePosition,
						 long microsecondPosition,
						 boolean active,
						 boolean running,
						 int mixerIndex,
						 String mixerInfo,
						 String mixerDescription,
						 String mixerName,
						 String mixerVendor,
						 String mixerVersion) {

		// A snapshot copied after each read or write and once after the line stops. It does not
		// follow the line afterwards.
		this.mode = mode;
		this.available = available;
		this.bufferSize = bufferSize;
		this.framePosition = framePosition;
		this.level = level;
		this.longFramePosition = longFramePosition;
		this.microsecondPosition = microsecondPosition;
		this.active = active;
		this.running = running;

		this.mixerIndex = mixerIndex;
		this.mixerInfo = mixerInfo;
		this.mixerDescription = mixerDescription;
		this.mixerName = mixerName;
		this.mixerVendor = mixerVendor;
		this.mixerVersion = mixerVersion;
	}

	/**
	* Gets mode (capture or playback).
	* 
	* @return Mode (capture or playback).
	*/
	public String getMode () {
		// "CAPTURE" or "PLAYBACK", as set by AudioxTask.
		return mode;
	}

	/**
	* Gets available line space in bytes.
	*
	* @return Available space in bytes.
	*/
	public int getAvailable () {
		return available;
	}

	/**
	* Gets audio buffer size.
	*
	* @return Buffer size in bytes.
	*/
	public int getBufferSize () {
		return bufferSize;
	}

	/**
	* Gets the current frame position.
	*
	* @return Current frame position.
	*/
	public int getFramePosition () {
		return framePosition;
	}

	/**
	* Gets the current input level.
	*
	* @return Current input level.
	*/
	public float getLevel () {
		return level;
	}

	/**
	* Gets the long frame position.
	*
	* @return Long frame position.
	*/
	public long getLongFramePosition () {
		return longFramePosition;
	}

	/**
	* Gets the current media time in microseconds.
	*
	* @return Current media time in microseconds.
	*/
	public long getMicrosecondPosition () {
		return microsecondPosition;
	}

	/**
	* Determines if the line is engaged in active I/O.
	*
	* @return Line is engaged in active I/O boolean.
	*/
	public boolean isActive () {
		return active;
	}

	/**
	* Determines if the line is currently running.
	*
	* @return Line is currently running boolean.
	*/
	public boolean isRunning () {
		return running;
	}

	/**
	* Gets the mixer index.
	*
	* @return Mixer index.
	*/
	public int getMixerIndex () {
		return mixerIndex;
	}

	/**
	* Gets the mixer info.
	*
	* @return Mixer info.
	*/
	public String getMixerInfo () {
		return mixerInfo;
	}

	/**
	* Gets the mixer description.
	*
	* @return Mixer description.
	*/
	public String getMixerDescription () {
		return mixerDescription;
	}

	/**
	* Gets the mixer name.
	*
	* @return Mixer name.
	*/
	public String getMixerName () {
		return mixerName;
	}

	/**
	* Gets the mixer vendor.
	*
	* @return Mixer vendor.
	*/
	public String getMixerVendor () {
		return mixerVendor;
	}

	/**
	* Gets the mixer version.
	*
	* @return Mixer version.
	*/
	public String getMixerVersion () {
		return mixerVersion;
	}

}
