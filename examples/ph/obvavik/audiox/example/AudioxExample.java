/*
 * Runs capture and playback from the command line. It prints every non-null mixer that Audiox
 * lists, captures from the named mixer for the given milliseconds, plays that capture back, and
 * then plays the file given as a third argument. The main thread blocks on a semaphore that starts
 * with no permits. The listener releases one permit on completion or on error, so each acquire
 * waits for one task to end, however it ended, before the next task starts.
 */
package ph.obvavik.audiox.example;

import java.util.concurrent.Semaphore;

import ph.obvavik.audiox.Audiox;
import ph.obvavik.audiox.AudioxConst;
import ph.obvavik.audiox.AudioxMixer;
import ph.obvavik.audiox.AudioxResult;
import ph.obvavik.audiox.intrfc.IAudioxListener;

/**
 * Lists the mixers, captures for a duration, plays the capture back, then plays an audio file
 * when one is named.
 * 
 * Usage: AudioxExample durationMs [captureMixerIndex [audioFile]]
 */
public class AudioxExample {

	public static void main(String[] args) throws InterruptedException {
		if (args.length < 1) {
			System.err.println("Usage: AudioxExample durationMs [captureMixerIndex [audioFile]]");
			System.exit(2);
		}
		long duration = Long.parseLong(args[0]);
		int mixerIndex = args.length > 1 ? Integer.parseInt(args[1]) : -1;
		final Semaphore ended = new Semaphore(0);
		Audiox audiox = new Audiox();
		audiox.addAudioxListener(new IAudioxListener() {

			@Override
			public void onProgress(AudioxResult event) {
				System.out.println(event.getMode() + " progress: mixer " + event.getMixerIndex() + ", frame "
						+ event.getLongFramePosition() + ", " + event.getMicrosecondPosition() + " us");
			}

			@Override
			public void onCompletion(AudioxResult result) {
				System.out.println(result.getMode() + " completed: mixer " + result.getMixerIndex() + " ("
						+ result.getMixerName() + "), " + result.getLongFramePosition() + " frames, "
						+ result.getMicrosecondPosition() + " us");
				ended.release();
			}

			@Override
			public void onError(String message) {
				System.out.println("error: " + message);
				// Releasing on error as well keeps main from waiting forever when a task fails,
				// for example on a bad mixer index.
				ended.release();
			}
		});

		for (AudioxMixer mixer : audiox.getMixer()) {
			if (mixer != null) {
				System.out.println("mixer " + mixer.getIndex() + ": " + mixer.getName() + ", " + mixer.getType()
						+ ", supported " + mixer.isSupported() + ", " + mixer.getDescription());
			}
		}

		audiox.startCapture(mixerIndex, duration);
		ended.acquire();
		// The whole capture, which may run a chunk past its duration.
		audiox.startPlayback(-1, AudioxConst.DEFAULT_AUDIO_DURATION);
		ended.acquire();
		if (args.length > 2) {
			// setAudioPlayback names the file that the following no-argument startPlayback plays
			// in its own format.
			audiox.setAudioPlayback(args[2]);
			audiox.startPlayback();
			ended.acquire();
		}
	}
}
