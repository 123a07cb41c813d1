/*
 * Acts as encoder, decoder and transcoding context in one object. A transcoder's generic encode or
 * decode call reaches one of these overloads, which returns null for null input and otherwise
 * calls the transcoder's format-specific method with this object as the encoder or decoder.
 * Element values end up in the subclass's own ElementTranscoder.Encoder and Decoder methods.
 * Objects are written into a fresh encoder from newEncoder() and read back by treating the encoded
 * value itself as an ObjectTranscoder.Decoder. Subclasses supply the primitive encode, decode, put
 * and get methods and newEncoder().
 */
package org.fenvalio.transcoder;

/**
 * An abstract encoded object that acts as encoder, decoder and transcoding context at once, handing element and
 * object transcoding over to the provided transcoders.
 */
public abstract class AbstractEncodedObject implements ElementTranscoder.Encoder, ObjectTranscoder.Encoder, EncoderContext,
												ElementTranscoder.Decoder, ObjectTranscoder.Decoder, DecoderContext {

	/**
	 * Encode an value of type {@code D} using an {@link ElementTranscoder}.
	 * {@link ElementTranscoder#encode(ElementTranscoder.Encoder, Object)} is called on the provided {@code transcoder}
	 *
	 * @param decoded the original version of an encoded object, before encode/decode operations.
	 * @param transcoder the transcoder able to handle {@code decoded}
	 * @param <D> the type of object the Transcoder can encode/decode
	 * @return an encoded version of {@code decoded}, or null if {@code decoded} is null
	 */
	@Override
	public <D> Object encode(D decoded, ElementTranscoder<D> transcoder) {
		// Null is answered here, so element transcoders only ever see non-null values, as
		// ElementTranscoder.encode requires.
		return decoded == null ? null : transcoder.encode(this, decoded);
	}

	/**
	 * Decodes an encoded value to an object using an {@link ElementTranscoder}.
	 * {@link ElementTranscoder#decode(ElementTranscoder.Decoder, Object)} is called on the provided {@code transcoder}
	 *
	 * @param encoded a value to be decoded that have been encoded by encode(D, EncoderContext)
	 * @param transcoder the transcoder able to handle {@code encoded}
	 * @param <D> the type of object the Transcoder can encode/decode
	 * @return an object representing {@code encoded}, or null if {@code encoded} is null
	 */
	@Override
	public <D> D decode(Object encoded, ElementTranscoder<D> transcoder) {
		// Same null short-circuit as encoding, so ElementTranscoder.decode never receives null.
		return encoded == null ? null : transcoder.decode(this, encoded);
	}

	/**
	 * Encodes an {@code D} object into a new {@link ObjectTranscoder.Encoder} created by {@link #newEncoder()}.
	 *
	 * @param decoded the original version of an encoded object, before encode/decode operations.
	 * @param transcoder the transcoder able to handle {@code decoded}
	 * @param <D> the type of object the Transcoder can encode/decode
	 * @return the {@link ObjectTranscoder.Encoder} populated by {@code transcoder}, or null if {@code decoded} is null
	 */
	@Override
	public <D> Object encode(D decoded, ObjectTranscoder<D> transcoder) {
		if (decoded == null) return null;
		// Every object value gets its own new encoder, so the fields of nested objects land in
		// separate containers rather than in this one.
		ObjectTranscoder.Encoder e = newEncoder();
		transcoder.encode(e, decoded);
		// The populated encoder itself is the encoded result; it is returned unconverted.
		return e;
	}

	/**
	 * Decodes an encoded value to an object using an {@link ObjectTranscoder}.
	 * {@link ObjectTranscoder#decode(ObjectTranscoder.Decoder)} is called on the provided {@code transcoder}
	 *
	 * @param encoded a value to be decoded that have been encoded by encode(D, EncoderContext)
	 * @param transcoder the transcoder able to handle {@code encoded}
	 * @param <D> the type of object the Transcoder can encode/decode
	 * @return an object representing {@code encoded}, or null if {@code encoded} is null
	 */
	@Override
	public <D> D decode(Object encoded, ObjectTranscoder<D> transcoder) {
		// A non-null encoded value must implement ObjectTranscoder.Decoder; any other type fails
		// here with a ClassCastException.
		return encoded == null ? null : transcoder.decode((ObjectTranscoder.Decoder) encoded);
	}

	/**
	 * Callback for decoding {@link ObjectTranscoder} implementations to register decoded instances.
	 * Subclasses may override it to cache instances.
	 *
	 * @param instance a decoded object of type {@code D}
	 * @param <D> the type of object the Transcoder can encode/decode
	 * @return {@code instance}
	 */
	@Override
	public <D> D cacheInstance(D instance) {
		// Default performs no caching and returns the same reference, so the decoded object passes
		// through unchanged.
		return instance;
	}

	/**
	 * @return a new instance of an ObjectTranscoder.Encoder, to be populated by
	 * {@link ObjectTranscoder#encode(ObjectTranscoder.Encoder, Object)}
	 */
	protected abstract ObjectTranscoder.Encoder newEncoder();
}
