/*
 * Called off the UI thread, so an implementer must post any view changes to that thread.
 */
package com.valtero.texasholdem.service;

import com.valtero.texasholdem.model.objecthandler.ChannelSnapshot;

/**
 * Told of every channel snapshot poll, from the polling thread.
 */
public interface ChannelSnapShotCallback {

	void updateSnapShot(ChannelSnapshot snapshot);
}
