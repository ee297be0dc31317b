package com.smarch.smartge.engin.msm;

/**
 * Stand-in for the SMS payment SDK, which is a billing service and is not part of this game. It
 * sends no message and always answers unpaid.
 */
public class a {

	/**
	 * Asks for a payment of the given amount; the answer is always false (not paid).
	 */
	public boolean a(int amount) {
		return false;
	}
}
