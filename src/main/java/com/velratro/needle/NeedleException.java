/*
 * Unchecked exception in the Needle package that carries only a message.
 */
package com.velratro.needle;

public class NeedleException extends RuntimeException {
	public NeedleException(String message) {
		super(message);
	}
}
