/*
 * Base class for object transcoders. It sends the generic encode and decode calls back to the
 * context and passes itself along, so the context supplies the key-value encoder or decoder and
 * handles nulls.
 */
package org.fenvalio.transcoder;

/**
 * An abstract {@link ObjectTranscoder} that implements {@link Transcoder#encode(Object, EncoderContext)} and
 * {@link Transcoder#decode(Object, DecoderContext)} by handing itself to the context as an {@link ObjectTranscoder}.
 *
 * @param <D> the type of object the Transcoder can encode/decode
 */
public abstract class AbstractObjectTranscoder<D> implements ObjectTranscoder<D> {

	/**
	 * Encodes {@code decoded} through {@link EncoderContext#encode(Object, ObjectTranscoder)}
	 *
	 * @param decoded an object to be encoded
	 * @param context the context of an encode operation
	 * @return an encoded version of {@code decoded}
	 */
	@Override
	public Object encode(D decoded, EncoderContext context) {
		// Passing this selects the context's ObjectTranscoder overload, which is expected to call
		// back encode(Encoder, D) with an encoder to fill.
		return context.encode(decoded, this);
	}

	/**
	 * Decodes {@code encoded} through {@link DecoderContext#decode(Object, ObjectTranscoder)}
	 *
	 * @param encoded a value to be decoded that have been encoded by encode(D, EncoderContext)
	 * @param context the context of a decode operation
	 * @return a decoded version of {@code encoded}
	 */
	@Override
	public D decode(Object encoded, DecoderContext context) {
		// Passing this selects the context's ObjectTranscoder overload, which is expected to call
		// back decode(Decoder) on this object.
		return context.decode(encoded, this);
	}
}
