/*
 * Contract for an audio component that registers listeners and exposes its playback, mixer index,
 * duration and audio format.
 */
package ph.obvavik.audiox.intrfc;

import javax.sound.sampled.AudioFormat;

public interface IAudiox {
    void addAudioxListener(IAudioxListener listener);
    void removeAudioxListener(IAudioxListener listener);

    String getAudioPlayback();

    int getMixerIndex();
    long getDuration();
    AudioFormat getAudioFormat();
}
