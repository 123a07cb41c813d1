/*
 * Unchecked failure of a transcoder, wrapping the checked cause it met.
 */
package org.fenvalio.transcoder;

/**
 * Thrown when a value cannot be encoded or decoded.
 */
public class TranscoderException extends RuntimeException {

	public TranscoderException(Throwable cause) {
		super(cause);
	}
}
