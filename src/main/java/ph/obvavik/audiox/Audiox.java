package ph.obvavik.audiox;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;

import ph.obvavik.audiox.intrfc.IAudiox;
import ph.obvavik.audiox.intrfc.IAudioxListener;

/**
* Audiox.
* A pure Java library that provides audio capture and playback capabilities.
*/
public class Audiox implements IAudiox {

	// intrfc.IAudiox listeners list; copied on change, so the threads notify a steady snapshot

	private final List<IAudioxListener> listenerList = new CopyOnWriteArrayList<IAudioxListener>();

	// AudioxTask

	private final AudioxTask task;																	// audio processing tasks

	// audio parameters
	
	private int mixerIndex = -1;																	// mixer index
	/**
	 * One minute; the task uses this value as is, and replaces any other value of zero or less
	 * with 1000 ms.
	 */
	private long duration = AudioxConst.DEFAULT_AUDIO_DURATION;										// duration
	/**
	 * 16000 Hz, 8-bit samples and 2 channels give 2-byte frames and 32000 bytes per second. A
	 * default one-minute capture therefore buffers about 1,920,000 bytes in memory.
	 */
	private AudioFormat audioFormat = new AudioFormat(AudioxConst.DEFAULT_AUDIO_FORMAT_SAMPLE_RATE,	// audio format
													  AudioxConst.DEFAULT_AUDIO_FORMAT_SAMPLE_SIZE_IN_BITS,
													  AudioxConst.DEFAULT_AUDIO_FORMAT_CHANNELS,
													  AudioxConst.DEFAULT_AUDIO_FORMAT_SIGNED,
													  AudioxConst.DEFAULT_AUDIO_FORMAT_BIGENDIAN);
	/**
	 * Null means playback uses the audio last captured by this instance. Once set, the file is
	 * used by every later playback.
	 */
	private String filename = null;																	// audio playback file name

	/**
	* Constructor.
	*/
	public Audiox () {
	
		// The task gets this same list, not a copy, so running capture and playback threads see
		// listeners added or removed later.
		this.task = new AudioxTask(this, listenerList);
	}

	// intrfc.IAudiox methods

	/**
	* Adds an audiox listener.
	*
	* @param audioxListener Audiox listener.
	*/
	public void addAudioxListener (IAudioxListener audioxListener) {
		// Listeners are called on the capture and playback threads, in list order. A listener
		// added twice is called twice per event.
		listenerList.add(audioxListener);
	}

	/**
	* Removes an audiox listener.
	*
	* @param audioxListener Audiox listener.
	*/
	public void removeAudioxListener (IAudioxListener audioxListener) {
		// Removes only the first matching entry.
		listenerList.remove(audioxListener);
	}

	/**
	* Starts the capture audio task of the mixer system's default target mixer's first supported audio line buffering audio data using the default audio format with duration of one minute.
	*/
	public void startCapture () {
		task.startAudioCapture();
	}

	/**
	* Starts the capture audio task of the mixer system's target mixer's first supported audio line at index buffering audio data using the default audio format with duration of one minute.
	*
	* @param mixerIndex Mixer index.
	*/
	public void startCapture (int mixerIndex) {
		// The index stays set, so a later call without arguments reuses it rather than the default
		// mixer.
		setMixerIndex(mixerIndex);
		task.startAudioCapture();
	}

	/**
	* Starts the capture audio task of the mixer system's target mixer's first supported audio line at index buffering audio data using the default audio format and duration specified.
	*
	* @param mixerIndex Mixer index.
	* @param duration Audio duration in milliseconds.
	*/
	public void startCapture (int mixerIndex, long duration) {
		setMixerIndex(mixerIndex);
		setDuration(duration);
		task.startAudioCapture();
	}

	/**
	* Starts the capture audio task of the mixer system's target mixer's first supported audio line at index buffering audio data using the audio format and duration specified.
	*
	* @param mixerIndex Mixer index.
	* @param duration Audio duration in milliseconds.
	* @param audioFormat Audio format class.
	*/
	public void startCapture (int mixerIndex, long duration, AudioFormat audioFormat) {
		setMixerIndex(mixerIndex);
		setDuration(duration);
		setAudioFormat(audioFormat);
		// Settings are read when the task starts, so changes made after this call affect only the
		// next start.
		task.startAudioCapture();
	}

	/**
	* Starts the playback audio task of the mixer system's default source mixer first supported audio line buffering the default audio format recorded previously with default duration of one minute.
	*/
	public void startPlayback () {
		// Plays the file set with setAudioPlayback, or else the audio captured last.
		task.startAudioPlayback();
	}

	/**
	* Starts the playback audio task of the mixer system's source mixer first supported audio line at mixerIndex buffering the default audio format recorded previously with default duration of one minute.
	*
	* @param mixerIndex Mixer index.
	*/
	public void startPlayback (int mixerIndex) {
		setMixerIndex(mixerIndex);
		task.startAudioPlayback();
	}

	/**
	* Starts the playback audio task of the mixer system's source mixer first supported audio line at mixerIndex buffering the audio format parameter recorded previously for duration milliseconds.
	*
	* @param mixerIndex Mixer index.
	* @param duration Audio duration in milliseconds.
	* @param audioFormat Audio format class.
	*/
	public void startPlayback (int mixerIndex, long duration, AudioFormat audioFormat) {
		setMixerIndex(mixerIndex);
		setDuration(duration);
		setAudioFormat(audioFormat);
		task.startAudioPlayback();
	}

	/**
	* Starts the playback audio task of the mixer system's source mixer first supported audio line at mixerIndex buffering the default audioformat recorded previously and plays for duration milliseconds.
	*
	* @param mixerIndex Mixer index.
	* @param duration Audio duration in milliseconds.
	*/
	public void startPlayback (int mixerIndex, long duration) {
		setMixerIndex(mixerIndex);
		setDuration(duration);
		task.startAudioPlayback();
	}

	/**
	* Stops the capture audio task.
	*/
	public void stopCapture () {
		// Only signals the capture thread, which stops at its next loop check. Must follow a
		// startCapture call.
		task.stopAudioCapture();
	}

	/**
	* Stops the playback audio task.
	*/
	public void stopPlayback () {
		// Only signals the playback thread. Must follow a startPlayback call.
		task.stopAudioPlayback();
	}

	/**
	* Sets audio file for playback.
	*
	* @param filename Audio file name.
	*/
	public void setAudioPlayback (String filename) {
		this.filename = filename;
	}

	/**
	* Sets the mixer index.
	*
	* @param mixerIndex Mixer index.
	*/
	public void setMixerIndex (int mixerIndex) {
		this.mixerIndex = mixerIndex;
	}

	/**
	* Sets the duration in milliseconds.
	*
	* @param duration Audio duration in milliseconds.
	*/
	public void setDuration (long duration) {
		this.duration = duration;
	}

	/**
	* Sets the audio format.
	*
	* @param audioFormat Audio format class.
	*/
	public void setAudioFormat (AudioFormat audioFormat) {
		this.audioFormat = audioFormat;
	}

	/**
	* Gets the audio file name for playback.
	*
	* @return Audio playback file name.
	*/
	public String getAudioPlayback () {
		return filename;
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
	* Gets the duration in milliseconds.
	*
	* @return Audio duration in milliseconds.
	*/
	public long getDuration () {
		return duration;
	}

	/**
	* Gets the audio format.
	*
	* @return Audio format class.
	*/
	public AudioFormat getAudioFormat () {
		return audioFormat;
	}

	/**
	* Gets the mixers array.
	*
	* @return Mixer array.
	*/
	public AudioxMixer[] getMixer () {
		// Slots for mixers with neither target nor source lines are null.
		return task.getMixer();
	}

}
