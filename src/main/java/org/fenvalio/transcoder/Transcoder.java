/*
 * Format-independent contract: encode turns a D into an encoded value with a context's help, and
 * decode turns it back.
 */
package org.fenvalio.transcoder;

/**
 * A format independent protocol describing how objects of type {@code D} are encoded into an encoded state and
 * decoded back.
 *
 * @param <D> the type of object the Transcoder can encode/decode
 */
public interface Transcoder<D> {

		Object encode(D decoded, EncoderContext context);

		D decode(Object encoded, DecoderContext context);

}
