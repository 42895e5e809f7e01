/*
 * Tests Audiox against the stub sound card, which AudioSystem lists as one TARGET (capture) and
 * one SOURCE (playback) mixer. setUp gives each test a fresh Audiox with a Recorder listener and
 * names an empty temporary file for the playback line to append to, so played bytes can be read
 * back. Capture tests name a source file too, and tearDown clears both properties so neither
 * carries into the next test. Tasks end through the listener, so a test starts a task and calls
 * awaitEnd once per task before asserting on what the Recorder collected.
 */
package ph.obvavik.audiox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ph.obvavik.audiox.intrfc.IAudioxListener;

/**
 * Capture and playback through the stand-in sound card in stubs/.
 */
public class AudioxTest {

	/**
	 * 8000 Hz, 16-bit mono: 16000 bytes a second.
	 */
	private static final AudioFormat FORMAT = new AudioFormat(8000F, 16, 1, true, false);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File played;
	private Audiox audiox;
	private Recorder recorder;

	@Before
	public void setUp() throws IOException {
		played = folder.newFile("played.raw");
		System.setProperty("audiox.stub.playback", played.getPath());
		audiox = new Audiox();
		recorder = new Recorder();
		audiox.addAudioxListener(recorder);
	}

	@After
	public void tearDown() {
		System.clearProperty("audiox.stub.capture");
		System.clearProperty("audiox.stub.playback");
	}

	/**
	 * Records what a listener receives, and lets a test wait for each capture or playback to end.
	 */
	private static class Recorder implements IAudioxListener {

		final List<AudioxResult> progress = new ArrayList<AudioxResult>();
		final List<String> errors = new ArrayList<String>();
		/**
		 * Written by the completion callback and read by the test after awaitEnd. Each completion
		 * replaces the one before, and the field stays null when every task failed.
		 */
		volatile AudioxResult completion;
		/**
		 * A completion and an error each add one permit, so awaitEnd must be called once for every
		 * task started.
		 */
		private final Semaphore ended = new Semaphore(0);

		@Override
		public void onProgress(AudioxResult event) {
			progress.add(event);
		}

		@Override
		public void onCompletion(AudioxResult result) {
			completion = result;
			ended.release();
		}

		@Override
		public void onError(String message) {
			errors.add(message);
			ended.release();
		}

		void awaitEnd() throws InterruptedException {
			// Waits at most ten seconds, so a task that never ends fails the test instead of
			// hanging it.
			assertTrue("the task did not end", ended.tryAcquire(10, TimeUnit.SECONDS));
		}
	}

	/**
	 * Returns the index of the first non-null mixer of that line type, failing the test with an
	 * AssertionError when there is none.
	 */
	private int mixerIndex(String type) {
		for (AudioxMixer mixer : audiox.getMixer()) {
			if (mixer != null && type.equals(mixer.getType())) {
				return mixer.getIndex();
			}
		}
		throw new AssertionError("no " + type + " mixer");
	}

	@Test
	public void listsOneMixerPerLineType() {
		AudioxMixer[] mixers = audiox.getMixer();
		for (String type : new String[] { "TARGET", "SOURCE" }) {
			AudioxMixer mixer = mixers[mixerIndex(type)];
			assertTrue(mixer.isSupported());
			// A mixer's index is its position both in getMixer() and in
			// AudioSystem.getMixerInfo().
			assertEquals(AudioSystem.getMixerInfo()[mixer.getIndex()].getName(), mixer.getName());
		}
	}

	@Test
	public void captureFromFilePlaysBackByteForByte() throws Exception {
		// This is one second of FORMAT; the 300 ms capture below reads at least 4800 bytes of it.
		byte[] audio = new byte[16000];
		new Random(1).nextBytes(audio);
		File source = folder.newFile("source.raw");
		Files.write(source.toPath(), audio);
		System.setProperty("audiox.stub.capture", source.getPath());

		audiox.startCapture(-1, 300, FORMAT);
		recorder.awaitEnd();
		AudioxResult capture = recorder.completion;
		assertEquals("CAPTURE", capture.getMode());
		assertEquals(mixerIndex("TARGET"), capture.getMixerIndex());
		assertTrue(recorder.progress.size() >= 3);
		assertTrue(capture.getMicrosecondPosition() >= 300000);

		// The 60-second duration outlasts the capture, so playback ends when the captured frames
		// run out and plays the same frame count.
		audiox.startPlayback(-1, 60000, FORMAT);
		recorder.awaitEnd();
		assertEquals("PLAYBACK", recorder.completion.getMode());
		assertEquals(mixerIndex("SOURCE"), recorder.completion.getMixerIndex());
		assertEquals(capture.getLongFramePosition(), recorder.completion.getLongFramePosition());
		byte[] output = Files.readAllBytes(played.toPath());
		// A frame is two bytes, so a capture that ended at 2400 frames leaves 4800 played bytes,
		// which must match audio's first 4800.
		assertEquals(capture.getLongFramePosition() * 2, output.length);
		assertArrayEquals(Arrays.copyOf(audio, output.length), output);

		// Played again without a file, the capture starts over from its first byte.
		audiox.startPlayback();
		recorder.awaitEnd();
		assertEquals(capture.getLongFramePosition(), recorder.completion.getLongFramePosition());
		// The playback line appends, so the second pass fills the second half of the file.
		assertArrayEquals(output, Arrays.copyOfRange(Files.readAllBytes(played.toPath()), output.length, output.length * 2));
		assertTrue(recorder.errors.isEmpty());
	}

	@Test
	public void stopCaptureEndsAtTheNextChunk() throws InterruptedException {
		// Stops the capture from inside the first progress callback. With a 60-second duration,
		// only the stop can end the capture within awaitEnd's ten seconds.
		Recorder stopper = new Recorder() {
			@Override
			public void onProgress(AudioxResult event) {
				audiox.stopCapture();
			}
		};
		audiox.addAudioxListener(stopper);
		audiox.startCapture(-1, 60000);
		recorder.awaitEnd();

		assertEquals(1, recorder.progress.size());
		assertEquals(recorder.progress.get(0).getLongFramePosition(), recorder.completion.getLongFramePosition());
	}

	@Test
	public void playsAnAudioFileInItsOwnFormat() throws Exception {
		byte[] audio = new byte[4000];
		new Random(2).nextBytes(audio);
		File wave = folder.newFile("sound.wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(audio), FORMAT, audio.length / 2),
				AudioFileFormat.Type.WAVE, wave);

		audiox.setAudioPlayback(wave.getPath());
		audiox.startPlayback();
		recorder.awaitEnd();

		assertTrue(recorder.errors.isEmpty());
		assertEquals(2000, recorder.completion.getLongFramePosition());
		assertArrayEquals(audio, Files.readAllBytes(played.toPath()));
	}

	@Test
	public void errorsReachListeners() throws Exception {
		// Four failures are awaited in turn: an index one past the last mixer, a playback mixer
		// used for capture, playback before anything was captured, and an empty file that is not
		// audio.
		audiox.startCapture(audiox.getMixer().length);
		recorder.awaitEnd();
		audiox.startCapture(mixerIndex("SOURCE"));
		recorder.awaitEnd();
		audiox.startPlayback(-1);
		recorder.awaitEnd();
		audiox.setAudioPlayback(folder.newFile("notaudio.wav").getPath());
		audiox.startPlayback();
		recorder.awaitEnd();

		assertEquals(4, recorder.errors.size());
		assertNull(recorder.completion);
		assertTrue(recorder.progress.isEmpty());
	}

	@Test
	public void removedListenerGetsNothing() throws InterruptedException {
		Recorder removed = new Recorder();
		// Removes itself during its first progress event. kept must still get every event that
		// recorder got, showing that a removal during delivery skips no other listener.
		Recorder leaving = new Recorder() {
			@Override
			public void onProgress(AudioxResult event) {
				audiox.removeAudioxListener(this);
			}
		};
		Recorder kept = new Recorder();
		audiox.addAudioxListener(removed);
		audiox.addAudioxListener(leaving);
		audiox.addAudioxListener(kept);
		audiox.removeAudioxListener(removed);
		audiox.startCapture(-1, 100);
		recorder.awaitEnd();
		kept.awaitEnd();

		assertEquals(recorder.progress.size(), kept.progress.size());
		assertTrue(removed.progress.isEmpty());
		assertNull(removed.completion);
	}

	@Test
	public void durationOfZeroCapturesOneSecond() throws InterruptedException {
		audiox.startCapture(-1, 0);
		recorder.awaitEnd();

		assertTrue(recorder.completion.getMicrosecondPosition() >= 1000000);
	}
}
