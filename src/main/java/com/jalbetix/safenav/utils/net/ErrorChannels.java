/*
 * Keeps a counter for each error type inside each named channel. onOperationErrorForChannel bumps
 * a counter and returns a tag for the first two consecutive errors of a type, then null.
 * onOperationDoneForChannel clears the channel and returns a total tag only if more than two
 * errors were counted across all types. A null channel turns tracking off, and both methods are
 * synchronized on the class.
 */
package com.jalbetix.safenav.utils.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Suppresses repetitive errors for the same operation
 */
public class ErrorChannels {
	private static Map<String, Map<String, Integer>> channelsMap = new HashMap<String, Map<String, Integer>>();

	private final static int MAX_LOGGED_CONSEQUTIVE_ERRORS = 2;
	
	/**
	 * For repeated "timeout" errors on one channel, the calls return "[op: 1]", "[op: 2]", then
	 * null each time after that. A null channel returns "" rather than null.
	 */
	public static synchronized String onOperationErrorForChannel(String channel, String errorType) {
		String s;
		if (channel == null) {
			s = "";
		} else {
			Map<String, Integer> errorCountersMap = channelsMap.get(channel);
			if (errorCountersMap == null) {
				errorCountersMap = new HashMap<String, Integer>();
				channelsMap.put(channel, errorCountersMap);
			}

			int nn = 0;
			Integer value = errorCountersMap.get(errorType);
			if (value != null) {
				nn = value;
			}
			nn++;
			errorCountersMap.put(errorType, nn);

			if (nn <= MAX_LOGGED_CONSEQUTIVE_ERRORS) {
				s = "[op: " + nn + "]";
			} else {
				s = null;
			}
		}
		
		return s;
	}

	/**
	 * Sums the counts over all error types, so two errors each of two types total 4 and return
	 * "[op: 4]". Only two errors in all return null, and a channel with no counters stays
	 * unchanged.
	 */
	public static synchronized String onOperationDoneForChannel(String channel) {
		String s = null;
		if (channel != null) {
			Map<String, Integer> errorCountersMap = channelsMap.get(channel);
			if (errorCountersMap != null) {
				if (errorCountersMap.size() != 0) {
					int nn = 0;

					for(String errorType: errorCountersMap.keySet()) {
						Integer value = errorCountersMap.get(errorType);
						nn += value;
					}

					errorCountersMap = new HashMap<String, Integer>();
					channelsMap.put(channel, errorCountersMap);

					if (nn > MAX_LOGGED_CONSEQUTIVE_ERRORS) {
						s = "[op: " + nn + "]";
					}
				}
			}
		}

		return s;
	}
}
