/*
 * Exposes NULL_get's value, fetched once when the interface is initialised.
 */
package org.renvavo.swig;

public interface renvavo_apisConstants {
	public final static int NULL = renvavo_apisJNI.NULL_get();
}
