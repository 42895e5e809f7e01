/*
 * Stand-in for a sound card: its data lines. Each moves PCM bytes no faster than the rate of the
 * format it is opened with. The capture line gives the bytes of the file named by the system
 * property audiox.stub.capture, then silence; the playback line appends what it is given to the
 * file named by audiox.stub.playback. Unset, capture gives silence and playback drops the bytes.
 */
package stubs.soundcard;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Data line of the stand-in sound card, paced by the clock.
 */
public abstract class SoundCardLine implements DataLine {

	private final Line.Info lineInfo;
	private AudioFormat format = new AudioFormat(44100F, 16, 2, true, false);
	private int bufferSize;
	private boolean open;
	private boolean running;
	/**
	 * Bytes read or written since the line was opened.
	 */
	private long moved;
	/**
	 * System.nanoTime() at which the first byte moved, by the format's rate.
	 */
	private long clockStart;

	protected SoundCardLine(Line.Info lineInfo) {
		this.lineInfo = lineInfo;
	}

	/**
	 * The file the line reads or writes, null when none is named.
	 */
	private Closeable data;

	/**
	 * Opens the file the line reads or writes.
	 * 
	 * @return the file, or null when none is named
	 * @throws IOException
	 *             when the file cannot be opened
	 */
	protected abstract Closeable openData() throws IOException;

	/**
	 * Opens the line for PCM in the given format, as TargetDataLine and SourceDataLine declare.
	 */
	public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
		AudioFormat.Encoding encoding = format.getEncoding();
		if (!AudioFormat.Encoding.PCM_SIGNED.equals(encoding) && !AudioFormat.Encoding.PCM_UNSIGNED.equals(encoding)
				|| format.getFrameSize() <= 0 || format.getFrameRate() <= 0) {
			throw new IllegalArgumentException("Format not supported: " + format);
		}
		// Half a second unless asked otherwise, in whole frames that split into five whole frames.
		int frames = bufferSize > 0 ? bufferSize / format.getFrameSize() : Math.round(format.getFrameRate() / 2);
		frames = Math.max(5, frames - frames % 5);
		this.format = format;
		this.bufferSize = frames * format.getFrameSize();
		this.moved = 0;
		this.clockStart = System.nanoTime();
		try {
			data = openData();
		} catch (IOException e) {
			throw new LineUnavailableException(String.valueOf(e));
		}
		open = true;
	}

	public void open(AudioFormat format) throws LineUnavailableException {
		open(format, AudioSystem.NOT_SPECIFIED);
	}

	@Override
	public void open() throws LineUnavailableException {
		open(format);
	}

	@Override
	public void close() {
		running = false;
		open = false;
		try {
			if (data != null) {
				data.close();
			}
		} catch (IOException e) {
			// reads and writes went straight to the file, so nothing is lost
		}
		data = null;
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public void start() {
		clockStart = System.nanoTime() - nanosFor(moved);
		running = true;
	}

	@Override
	public void stop() {
		running = false;
	}

	/**
	 * Writes are paced, so nothing is left queued.
	 */
	@Override
	public void drain() {
	}

	@Override
	public void flush() {
	}

	/**
	 * Checks that a read or write moves whole frames.
	 * 
	 * @param length
	 *            - the bytes to move
	 */
	protected void checkWholeFrames(int length) {
		if (length % format.getFrameSize() != 0) {
			throw new IllegalArgumentException("Not a whole number of frames: " + length);
		}
	}

	/**
	 * Counts bytes as moved and blocks until the format's rate has reached them.
	 * 
	 * @param count
	 *            - the bytes moved
	 */
	protected void pace(int count) {
		moved += count;
		long wait = clockStart + nanosFor(moved) - System.nanoTime();
		if (wait > 0) {
			try {
				Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private long nanosFor(long bytes) {
		return (long) (bytes / format.getFrameSize() * 1000000000.0 / format.getFrameRate());
	}

	/**
	 * The bytes that the format's rate has reached by now while running, else those moved.
	 */
	protected long clockBytes() {
		if (!running) {
			return moved;
		}
		return (long) ((System.nanoTime() - clockStart) / 1000000000.0 * format.getFrameRate()) * format.getFrameSize();
	}

	protected long getMoved() {
		return moved;
	}

	@Override
	public AudioFormat getFormat() {
		return format;
	}

	@Override
	public int getBufferSize() {
		return bufferSize;
	}

	@Override
	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	@Override
	public long getLongFramePosition() {
		return moved / format.getFrameSize();
	}

	@Override
	public long getMicrosecondPosition() {
		return (long) (getLongFramePosition() * 1000000.0 / format.getFrameRate());
	}

	@Override
	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public boolean isActive() {
		return running && moved > 0;
	}

	@Override
	public Line.Info getLineInfo() {
		return lineInfo;
	}

	@Override
	public Control[] getControls() {
		return new Control[0];
	}

	@Override
	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	@Override
	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException("Control not supported: " + control);
	}

	@Override
	public void addLineListener(LineListener listener) {
	}

	@Override
	public void removeLineListener(LineListener listener) {
	}

	/**
	 * Capture line: the file's bytes, then silence.
	 */
	public static class Capture extends SoundCardLine implements TargetDataLine {

		private InputStream input;

		public Capture(Line.Info lineInfo) {
			super(lineInfo);
		}

		@Override
		protected Closeable openData() throws IOException {
			String filename = System.getProperty("audiox.stub.capture");
			input = filename == null ? null : new FileInputStream(filename);
			return input;
		}

		@Override
		public int read(byte[] b, int off, int len) {
			checkWholeFrames(len);
			int count = 0;
			try {
				while (input != null && count < len) {
					int read = input.read(b, off + count, len - count);
					if (read < 0) {
						break;
					}
					count += read;
				}
			} catch (IOException e) {
				// what the file could not give is silence
			}
			// Silence: zero for signed samples, the middle value for unsigned ones.
			AudioFormat format = getFormat();
			int sampleBytes = format.getFrameSize() / format.getChannels();
			int highByte = format.isBigEndian() ? 0 : sampleBytes - 1;
			boolean unsigned = AudioFormat.Encoding.PCM_UNSIGNED.equals(format.getEncoding());
			for (int i = count; i < len; i++) {
				b[off + i] = unsigned && i % sampleBytes == highByte ? (byte) 0x80 : 0;
			}
			pace(len);
			return len;
		}

		@Override
		public int available() {
			return (int) Math.max(0, Math.min(getBufferSize(), clockBytes() - getMoved()));
		}
	}

	/**
	 * Playback line: appends to the file.
	 */
	public static class Playback extends SoundCardLine implements SourceDataLine {

		private OutputStream output;

		public Playback(Line.Info lineInfo) {
			super(lineInfo);
		}

		@Override
		protected Closeable openData() throws IOException {
			String filename = System.getProperty("audiox.stub.playback");
			output = filename == null ? null : new FileOutputStream(filename, true);
			return output;
		}

		@Override
		public int write(byte[] b, int off, int len) {
			checkWholeFrames(len);
			try {
				if (output != null) {
					output.write(b, off, len);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			pace(len);
			return len;
		}

		@Override
		public int available() {
			return (int) Math.max(0, Math.min(getBufferSize(), getBufferSize() - getMoved() + clockBytes()));
		}
	}
}
