/*
 * Callbacks receiving an error message, progress results and a completion result.
 */
package ph.obvavik.audiox.intrfc;

import ph.obvavik.audiox.AudioxResult;

public interface IAudioxListener {
    void onError(String message);
    void onProgress(AudioxResult event);
    void onCompletion(AudioxResult result);
}
