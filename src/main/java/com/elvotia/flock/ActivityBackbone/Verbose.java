package com.elvotia.flock.ActivityBackbone;

/**
 * A holder class for the global verbose flag.
 *
 */
public class Verbose {
	/**
	 * Public and mutable so any class can switch logging on; starts off.
	 */
	public static boolean globalVerbose_ = false;
}
