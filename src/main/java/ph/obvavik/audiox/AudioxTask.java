/*
 * Runs audio capture and playback on their own threads, reading the mixer index, duration, format
 * and file name from the IAudiox given at construction each time a start method is called. Capture
 * records from a TargetDataLine into memory and stores the bytes in the shared audioInputStream
 * field, which a later playback replays when no file name is set. Each worker reports to the
 * listeners: onProgress after every buffer, onCompletion at the end, or onError with the exception
 * text. A stop method clears the worker's thread field, which its loop checks between buffers, and
 * it must follow the matching start, since the worker field is null until then.
 */
package ph.obvavik.audiox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import ph.obvavik.audiox.intrfc.IAudiox;
import ph.obvavik.audiox.intrfc.IAudioxListener;

/**
* Audiox task.
*/
public class AudioxTask {

	private final IAudiox audiox;										// Audiox
	private final List<IAudioxListener> listenerList;					// AudioxListener list

	private AudioxCapture audioxCapture;								// Audiox capture		
	private AudioxPlayback audioxPlayback;								// Audiox playback

	private AudioFormat audioFormat;									// audio format
	/**
	 * Filled by a finished capture, or by playback when a file is set; playback marks it before
	 * playing and resets it afterwards, so the same recording can be played again.
	 */
	private AudioInputStream audioInputStream;							// recorded audio

	/**
	* Constructor.
	*
	* @param audiox Audiox.
	* @param listenerList Audiox listeners list.
	*/
	public AudioxTask (IAudiox audiox, List<IAudioxListener> listenerList) {

		this.audiox = audiox;
		this.listenerList = listenerList;
	}

	/**
	* Start audio capture task.
	*/
	public void startAudioCapture () {

		int mixerIndex = audiox.getMixerIndex();
		// A duration equal to the default is kept as is, and any other value is taken from the
		// settings. For example, 5000 gives 5000 ms, while 0 or -20 give 1000 ms.
		long captureDuration = AudioxConst.DEFAULT_AUDIO_DURATION;
		if (captureDuration != audiox.getDuration()) {
			captureDuration = audiox.getDuration();
			// non-positive durations fall back to one second
			if (captureDuration <= 0) {
				captureDuration = 1000;
			}
		}
		audioFormat = audiox.getAudioFormat();
		// A new worker is created on every start, and only the latest one is stored, so
		// stopAudioCapture reaches only the most recently started capture.
		audioxCapture = new AudioxCapture(mixerIndex, captureDuration, audioFormat);
		audioxCapture.start();
	}

	/**
	* Stop audio capture task.
	*/
	public void stopAudioCapture () {
		audioxCapture.stop();
	}

	/**
	* Start audio playback task.
	*/
	public void startAudioPlayback () {

		String filename = audiox.getAudioPlayback();
		int mixerIndex = audiox.getMixerIndex();
		long playbackDuration = AudioxConst.DEFAULT_AUDIO_DURATION;
		if (playbackDuration != audiox.getDuration()) {
			playbackDuration = audiox.getDuration();
			// non-positive durations fall back to one second
			if (playbackDuration <= 0) {
				playbackDuration = 1000;
			}
		}
		audioFormat = audiox.getAudioFormat();
		audioxPlayback = new AudioxPlayback(mixerIndex, playbackDuration, audioFormat);
		// The file name must be set before start, because run reads it on the worker thread.
		audioxPlayback.set(filename);
		audioxPlayback.start();
	}

	/**
	* Stop audio playback task.
	*/
	public void stopAudioPlayback () {
		audioxPlayback.stop();
	}

	/**
	* Gets the mixers array.
	*
	* @return Mixer array.
	*/
	public AudioxMixer[] getMixer () {

		Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
		Line.Info targetInfo = new Line.Info(TargetDataLine.class);
		Line.Info sourceInfo = new Line.Info(SourceDataLine.class);

		// Entries share their index with AudioSystem.getMixerInfo(), so an entry's index can be
		// passed to a start method; a mixer with neither target nor source lines leaves a null
		// entry.
		AudioxMixer[] mixers = new AudioxMixer[mixerInfo.length];

		for (int i = 0 ; i < mixerInfo.length ; i++) {
			Mixer mixer = AudioSystem.getMixer(mixerInfo[i]);
			// A mixer with target lines is labelled TARGET even if it also has source lines.
			if (mixer.getTargetLineInfo().length > 0) {
				mixers[i] = new AudioxMixer(i, String.valueOf(mixer.getMixerInfo()), mixer.getMixerInfo().getDescription(),mixer.getMixerInfo().getName(),mixer.getMixerInfo().getVendor(),mixer.getMixerInfo().getVersion(),"TARGET",mixer.isLineSupported(targetInfo));
			} else {
				if (mixer.getSourceLineInfo().length > 0) {
					mixers[i] = new AudioxMixer(i, String.valueOf(mixer.getMixerInfo()), mixer.getMixerInfo().getDescription(),mixer.getMixerInfo().getName(),mixer.getMixerInfo().getVendor(),mixer.getMixerInfo().getVersion(),"SOURCE",mixer.isLineSupported(sourceInfo));
				}			
			}
		}
		return mixers;
	}

	/**
	* Gets the mixer system's target mixer target audio line supported index.
	*
	* @return Target mixer target audio line first supported index.
	*/
	public int getTargetMixerFirstLineSupportedIndex () {

		Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
		Line.Info info = new Line.Info(TargetDataLine.class);

		// Stays 0 when no mixer supports the line. If there are no mixers at all, the worker's
		// array lookup then fails and the error is sent to onError.
		int index = 0;

		for (int i = 0 ; i < mixerInfo.length ; i++) {
			if (AudioSystem.getMixer(mixerInfo[i]).isLineSupported(info)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	* Gets the mixer system's source mixer source audio line supported index.
	*
	* @return Source mixer source audio line first supported index.
	*/
	public int getSourceMixerFirstLineSupportedIndex () {

		Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
		Line.Info info = new Line.Info(SourceDataLine.class);

		int index = 0;

		for (int i = 0 ; i < mixerInfo.length ; i++) {
			if (AudioSystem.getMixer(mixerInfo[i]).isLineSupported(info)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	* Audiox capture.
	*/
	private class AudioxCapture implements Runnable {

		/**
		 * Volatile, so the null written by stop on the caller's thread is seen by the loop on the
		 * worker thread.
		 */
		private volatile Thread thread;
		
		private int mixerIndex;
		private long duration;
		private AudioFormat audioFormat;

		/**
		* Constructor.
		*
		* @param mixerIndex Mixer index.
		* @param duration Buffers audio data for duration milliseconds.
		* @param audioFormat Audio format.
		*/
		private AudioxCapture (int mixerIndex, long duration, AudioFormat audioFormat) {

			this.mixerIndex = mixerIndex;
			this.duration = duration;
			this.audioFormat = audioFormat;
		}

		/**
		* Start audio capture.
		*/
		private void start () {
			thread = new Thread(this);
			thread.start();
		}

		/**
		* Stop audio capture.
		*/
		private void stop () {
			thread = null;
		}

		public void run () {

			TargetDataLine line = null;
			try {
				
				DataLine.Info info = new DataLine.Info(TargetDataLine.class, audioFormat);

				Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
				// -1 selects the first mixer supporting a target line
				if (mixerIndex == -1) {
					mixerIndex = getTargetMixerFirstLineSupportedIndex();
				}
				// An index outside the mixer array throws here, and the catch-all handler reports
				// it through onError.
				Mixer mixer = AudioSystem.getMixer(mixerInfo[mixerIndex]);

				if (mixer.isLineSupported(info)) {
					
				}
				// A busy or unsupported line makes getLine or open throw, and the error reaches
				// the listeners instead of the caller.
				line = (TargetDataLine) mixer.getLine(info);
				line.open(audioFormat);

				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				// Each read takes a fifth of the line buffer. For example, a 32000-byte line
				// buffer gives 6400-byte reads.
				byte buffer[] = new byte[line.getBufferSize() / 5];

				line.start();
					
				// The duration is turned into an absolute deadline. This works because each worker
				// runs only once.
				duration = System.currentTimeMillis() + duration;
				
				// Both conditions are checked only before each blocking read, so a capture can run
				// past the deadline or a stop request by up to one buffer.
				while (thread != null && System.currentTimeMillis() <= duration) {

					int count = line.read(buffer, 0, buffer.length);
					
					byteStream.write(buffer, 0, count);

					AudioxResult result = new AudioxResult("CAPTURE",
														   line.available(),
														   line.getBufferSize(),
														   line.getFramePosition(),
														   line.getLevel(),
														   line.getLongFramePosition(),
														   line.getMicrosecondPosition(),
														   line.isActive(),
														   line.isRunning(),
														   mixerIndex,
														   String.valueOf(mixer.getMixerInfo()),
														   mixer.getMixerInfo().getDescription(),
														   mixer.getMixerInfo().getName(),
														   mixer.getMixerInfo().getVendor(),
														   mixer.getMixerInfo().getVersion());

					// Listeners run on the capture thread, so a slow onProgress delays the next
					// read from the line.
					for (IAudioxListener listener : listenerList) {
						listener.onProgress(result);
					}
				}

				ByteArrayInputStream inputStream  = new ByteArrayInputStream(byteStream.toByteArray());
				
				// The frame count is the byte count divided by the frame size. With the default
				// 8-bit stereo format, a frame is 2 bytes, so 64000 bytes give 32000 frames, which
				// is two seconds at 16000 Hz.
				audioInputStream = new AudioInputStream(inputStream, audioFormat, byteStream.toByteArray().length / audioFormat.getFrameSize());

				// The line is stopped before the final snapshot, so the completion result shows
				// the line after it stopped.
				line.stop();

				AudioxResult result = new AudioxResult("CAPTURE",
													   line.available(),
													   line.getBufferSize(),
													   line.getFramePosition(),
													   line.getLevel(),
													   line.getLongFramePosition(),
													   line.getMicrosecondPosition(),
													   line.isActive(),
													   line.isRunning(),
													   mixerIndex,
													   String.valueOf(mixer.getMixerInfo()),
													   mixer.getMixerInfo().getDescription(),
													   mixer.getMixerInfo().getName(),
													   mixer.getMixerInfo().getVendor(),
													   mixer.getMixerInfo().getVersion());
							
				for (IAudioxListener listener : listenerList) {
					listener.onCompletion(result);
				}

				line.close();
				byteStream.flush();
				byteStream.close();
				inputStream.close();

			} catch (LineUnavailableException e) {
				// After an error no onCompletion is sent, and audioInputStream keeps whatever a
				// previous capture left there.
				for (IAudioxListener listener : listenerList) {
					listener.onError(String.valueOf(e));
				}
			} catch (SecurityException e) {
				for (IAudioxListener listener : listenerList) {
					listener.onError(String.valueOf(e));
				}
			} catch (IOException e) {
				for (IAudioxListener listener : listenerList) {
					listener.onError(String.valueOf(e));
				}
			} catch (Exception e) {
				for (IAudioxListener listener : listenerList) {
					listener.onError(String.valueOf(e));
				}
			} finally {
				// The line is closed on the error paths too, so the device is not left busy.
				if (line != null) {
					line.close();
				}
			}
		}
	}

	private class AudioxPlayback implements Runnable {

		private volatile Thread thread;

		private int mixerIndex;
		private long duration;
		private AudioFormat audioFormat;
		private String filename;

		private AudioxPlayback (int mixerIndex, long duration, AudioFormat audioFormat) {

			this.mixerIndex = mixerIndex;
			this.duration = duration;
			this.audioFormat = audioFormat;
		}

		public void set (String filename) {
			this.filename = filename;
		}

		private void start () {
			thread = new Thread(this);
			thread.start();
		}

		private void stop () {
			thread = null;
		}

		public void run () {

			SourceDataLine line = null;
			try {

				// a set file replaces the previously captured audio
				if (filename != null) {
					// The file's own format replaces the configured one, so the line is opened to
					// match the file's data.
					audioInputStream = AudioSystem.getAudioInputStream(new File(filename));
					audioFormat = audioInputStream.getFormat();
				}
				
				// With no file and no finished capture the stream is null, so marking it fails into
				// onError. The mark is at the start, so the reset after playback rewinds the audio.
				if (audioInputStream.markSupported()) {
					audioInputStream.mark(Integer.MAX_VALUE);
				}
				DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);

				Mixer.Info[] mixerInfo = AudioSystem.getMixerInfo();
				// -1 selects the first mixer supporting a source line
				if (mixerIndex == -1) {
					mixerIndex = getSourceMixerFirstLineSupportedIndex();
				}
				Mixer mixer = AudioSystem.getMixer(mixerInfo[mixerIndex]);

				if (mixer.isLineSupported(info)) {
					
				}
				line = (SourceDataLine) mixer.getLine(info);
				line.open(audioFormat);

				// The buffer is a fifth of the line buffer, as in capture. Each write blocks until
				// the line has room for it.
				byte buffer[] = new byte[line.getBufferSize() / 5];

				line.start();
					
				// The duration becomes an absolute deadline, and unlike capture, playback also
				// ends when the stream is exhausted.
				duration = System.currentTimeMillis() + duration;

				while (thread != null) {

					// A return of -1 marks the end of the stream and ends playback before the
					// deadline.
					int count = audioInputStream.read(buffer, 0, buffer.length);

					if (count == -1) {
						break;
					}

					// The deadline is checked after a read, so the chunk read once time runs out
					// is dropped and never written.
					if (System.currentTimeMillis() < duration) {
						
						line.write(buffer, 0, count);


						AudioxResult result = new AudioxResult("PLAYBACK",
															   line.available(),
															   line.getBufferSize(),
															   line.getFramePosition(),
															   line.getLevel(),
															   line.getLongFramePosition(),
															   line.getMicrosecondPosition(),
															   line.isActive(),
															   line.isRunning(),
															   mixerIndex,
															   String.valueOf(mixer.getMixerInfo()),
															   mixer.getMixerInfo().getDescription(),
															   mixer.getMixerInfo().getName(),
															   mixer.getMixerInfo().getVendor(),
															   mixer.getMixerInfo().getVersion());

						// Progress is reported once for each buffer written, on the playback
						// thread.
						for (IAudioxListener listener : listenerList) {
							listener.onProgress(result);
						}
						continue;
					} else {
						break;
					}
				}

				// Drain blocks until the queued audio has been played, so onCompletion comes after
				// the sound ends and not when the last write returns.
				line.drain();
				line.stop();

				AudioxResult result = new AudioxResult("PLAYBACK",
													   line.available(),
													   line.getBufferSize(),
													   line.getFramePosition(),
													   line.getLevel(),
													   line.getLongFramePosition(),
													   line.getMicrosecondPosition(),
													   line.isActive(),
													   line.isRunning(),
													   mixerIndex,
													   String.valueOf(mixer.getMixerInfo()),
													   mixer.getMixerInfo().getDescription(),
													   mixer.getMixerInfo().getName(),
													   mixer.getMixerInfo().getVendor(),
													   mixer.getMixerInfo().getVersion());

				for (IAudioxListener listener : listenerList) {
					listener.onCompletion(result);
				}

				line.close();
				// Reset goes back to the mark set before playback, so the next playback of a
				// captured recording starts from its first frame.
				audioInputStream.reset();

			} catch (LineUnavailableException e) {
				// Errors, including a null stream when there is neither a file nor a finished
				// capture, are sent to the listeners as text and are not rethrown.
				for (IAudioxListener listener : listenerList) {
					listener.onError(String.valueOf(e));
				}
			} catch (SecurityException e) {
				for (IAudioxListener listener : listenerList) {
					listener.onError(String.valueOf(e));
				}
			} catch (IOException e) {
				for (IAudioxListener listener : listenerList) {
					listener.onError(String.valueOf(e));
				}
			} catch (Exception e) {
				for (IAudioxListener listener : listenerList) {
					listener.onError(String.valueOf(e));
				}
			} finally {
				// The line is closed on the error paths too, so the device is not left busy.
				if (line != null) {
					line.close();
				}
			}
		}
	}
}
