/*
 * Stand-in for a sound card: these machines have none, so the JDK lists no mixers. Listed in
 * META-INF/services, it gives AudioSystem one capture mixer and one playback mixer.
 */
package stubs.soundcard;

import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Mixer provider of the stand-in sound card.
 */
public class SoundCardProvider extends MixerProvider {

	private static final SoundCardMixer CAPTURE = new SoundCardMixer(
			new Info("Stub capture", "Stand-in capture mixer"), new Line.Info(TargetDataLine.class));
	private static final SoundCardMixer PLAYBACK = new SoundCardMixer(
			new Info("Stub playback", "Stand-in playback mixer"), new Line.Info(SourceDataLine.class));

	@Override
	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { CAPTURE.getMixerInfo(), PLAYBACK.getMixerInfo() };
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		if (CAPTURE.getMixerInfo().equals(info)) {
			return CAPTURE;
		}
		if (PLAYBACK.getMixerInfo().equals(info)) {
			return PLAYBACK;
		}
		throw new IllegalArgumentException("Mixer not supported: " + info);
	}

	/**
	 * Mixer.Info has a protected constructor.
	 */
	private static class Info extends Mixer.Info {

		private Info(String name, String description) {
			super(name, "stubs", description, "1.0");
		}
	}
}
