package com.melrilix.utils;

/**
 * Implemented by the purchase screen so the purchase tasks can report back to it.
 */
public interface InAppClient {

	void update(String address, Object message);

}
