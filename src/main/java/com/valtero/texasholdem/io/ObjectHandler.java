/*
 * Three calls a result model offers: fill itself from a bundle, report failure, and describe the
 * error using a Context.
 */
package com.valtero.texasholdem.io;

import android.content.Context;
import android.os.Bundle;

/**
 * A model filled from a result bundle, which can tell whether the answer was a failure.
 */
public interface ObjectHandler {

	void parseBundle(Bundle bundle);

	String getFullErrorDetails(Context context);

	boolean isFailure();
}
