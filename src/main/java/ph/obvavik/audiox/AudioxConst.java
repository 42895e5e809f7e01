package ph.obvavik.audiox;

/**
* Audiox constants.
*/
public class AudioxConst {

	// default audio parameters

	/**
	* Default audio duration in milliseconds.
	*/
	public static final long DEFAULT_AUDIO_DURATION = 60000;
	/**
	* Default audio format sample rate.
	*/
	public static final float DEFAULT_AUDIO_FORMAT_SAMPLE_RATE = 16000F;
	/**
	* Default audio format sample size in bits.
	*/
	public static final int DEFAULT_AUDIO_FORMAT_SAMPLE_SIZE_IN_BITS = 8;
	/**
	* Default audio format channels.
	*/
	public static final int DEFAULT_AUDIO_FORMAT_CHANNELS = 2;
	/**
	* Default audio format signed.
	*/
	public static final boolean DEFAULT_AUDIO_FORMAT_SIGNED = true;
	/**
	* Default audio format big endian.
	*/
	public static final boolean DEFAULT_AUDIO_FORMAT_BIGENDIAN = true;

}
