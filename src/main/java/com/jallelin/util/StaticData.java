/*
 * Both keys are public and non-final, so any code can reassign them at run time.
 */
package com.jallelin.util;

/**
 * The secrets shared with the wallet server: sendKey signs requests, receiveKey signs replies.
 * Each deployment sets its own.
 */
public class StaticData {
	public static String sendKey = "YOUR_SEND_KEY";
	public static String receiveKey = "YOUR_RECEIVE_KEY";
}
