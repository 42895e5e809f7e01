/*
 * Stand-in for a sound card: a mixer with a single kind of data line, capture or playback.
 */
package stubs.soundcard;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/**
 * Mixer of the stand-in sound card.
 */
public class SoundCardMixer implements Mixer {

	private final Mixer.Info mixerInfo;
	private final Line.Info lineInfo;
	private boolean open;

	/**
	 * @param mixerInfo
	 *            - the mixer's info
	 * @param lineInfo
	 *            - a TargetDataLine info for a capture mixer, a SourceDataLine info for a
	 *            playback mixer
	 */
	public SoundCardMixer(Mixer.Info mixerInfo, Line.Info lineInfo) {
		this.mixerInfo = mixerInfo;
		this.lineInfo = lineInfo;
	}

	private boolean isCapture() {
		return lineInfo.getLineClass() == TargetDataLine.class;
	}

	@Override
	public Mixer.Info getMixerInfo() {
		return mixerInfo;
	}

	@Override
	public Line.Info[] getSourceLineInfo() {
		return isCapture() ? new Line.Info[0] : new Line.Info[] { lineInfo };
	}

	@Override
	public Line.Info[] getTargetLineInfo() {
		return isCapture() ? new Line.Info[] { lineInfo } : new Line.Info[0];
	}

	@Override
	public Line.Info[] getSourceLineInfo(Line.Info info) {
		return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
	}

	@Override
	public Line.Info[] getTargetLineInfo(Line.Info info) {
		return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0];
	}

	@Override
	public boolean isLineSupported(Line.Info info) {
		// Any format is matched here; the line's open refuses what is not PCM.
		return lineInfo.matches(info);
	}

	@Override
	public Line getLine(Line.Info info) {
		if (!isLineSupported(info)) {
			throw new IllegalArgumentException("Line not supported: " + info);
		}
		return isCapture() ? new SoundCardLine.Capture(lineInfo) : new SoundCardLine.Playback(lineInfo);
	}

	@Override
	public int getMaxLines(Line.Info info) {
		return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
	}

	@Override
	public Line[] getSourceLines() {
		// getSourceLines and getTargetLines are always empty in this stub, unlike Java Sound,
		// where they list the lines currently open on the mixer.
		return new Line[0];
	}

	@Override
	public Line[] getTargetLines() {
		return new Line[0];
	}

	@Override
	public void synchronize(Line[] lines, boolean maintainSync) {
		throw new IllegalArgumentException("Synchronization not supported");
	}

	@Override
	public void unsynchronize(Line[] lines) {
		throw new IllegalArgumentException("Synchronization not supported");
	}

	@Override
	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
		return false;
	}

	@Override
	public Line.Info getLineInfo() {
		return new Line.Info(Mixer.class);
	}

	@Override
	public void open() {
		open = true;
	}

	@Override
	public void close() {
		open = false;
	}

	@Override
	public boolean isOpen() {
		return open;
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

	/**
	 * Listeners are ignored here, whereas a Java Sound line calls its listeners' update method
	 * whenever its status changes, such as on open and close.
	 */
	@Override
	public void addLineListener(LineListener listener) {
	}

	@Override
	public void removeLineListener(LineListener listener) {
	}
}
