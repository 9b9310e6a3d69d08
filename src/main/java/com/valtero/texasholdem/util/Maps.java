/*
 * Builds empty HashMaps whose key and value types come from the assignment target.
 */
package com.valtero.texasholdem.util;

import java.util.HashMap;

public class Maps {

	/**
	 * A new empty HashMap, typed from the variable it is assigned to.
	 */
	public static <K, V> HashMap<K, V> newHashMap() {
		return new HashMap<K, V>();
	}
}
