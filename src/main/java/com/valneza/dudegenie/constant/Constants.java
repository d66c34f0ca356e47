/*
 * Holds app-wide constants; the private constructor blocks instantiation.
 */
package com.valneza.dudegenie.constant;

public class Constants {

	public static final boolean				ENV_DEBUG		= false;

	// Timeout in seconds.
	public static final int					TIMEOUT_IN_SECS		= 25;

	private Constants() {

	}
}
