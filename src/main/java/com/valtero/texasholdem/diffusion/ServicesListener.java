package com.valtero.texasholdem.diffusion;

/**
 * Interface used to be notified when updates happen on specific
 * subscribers.
 */
public interface ServicesListener<T> {

	/**
	 * Called with each update. DiffusionConnector passes only non-empty response bytes.
	 */
	void update(T thing);

}
