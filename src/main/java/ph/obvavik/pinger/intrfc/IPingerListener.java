package ph.obvavik.pinger.intrfc;

import ph.obvavik.pinger.PingerResult;

/**
 * Pinger listener is used to notify the implementer of values while the
 * operation is still in progress, when it is complete and when there are
 * errors.
 * 
 */
public interface IPingerListener {

	/**
	 * This function is called while a PingerTask is still in progress.
	 * 
	 * @param pingerResult
	 *            - the result object of the process.
	 */
	public void onProgress(PingerResult pingerResult);

	/**
	 * 
	 * This function is called when the PingerTask is complete.
	 * 
	 * @param pingerResult
	 *            - the final result object of the process.
	 */
	public void onCompletion(PingerResult pingerResult);

	/**
	 * This function is called when a PingerTask has encountered an error.
	 * 
	 * @param message
	 *            - description of the error.
	 */
	public void onError(String message);

}
