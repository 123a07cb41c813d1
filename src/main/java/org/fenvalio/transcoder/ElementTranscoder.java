/*
 * Declares the two-sided contract for single values. A concrete element transcoder turns its type
 * D into one of the boxed primitive or String forms and passes it to the format's Encoder, then
 * reads it back through the matching Decoder method. Only these two interfaces touch the format's
 * representation, so a transcoder written against them works with any format that implements both.
 */
package org.fenvalio.transcoder;

/**
 * Serialization of primitive objects/elements, meant for being hosted in arbitrary contexts like JSON, XML, byte arrays
 * or other formats.
 *
 * The use of ElementTranscoders is aided by {@link AbstractElementTranscoder} that implements the base
 * {@link Transcoder#encode(Object, EncoderContext)} and {@link Transcoder#decode(Object, DecoderContext)}
 * implementation.
 *
 * @param <D> the type of object the Transcoder can encode/decode
 */
public interface ElementTranscoder<D> extends Transcoder<D> {

	/**
	 * Encodes primitive and boxed values into the encoded form of its format.
	 */
	interface Encoder {

		/**
		 * Each overload returns the format's own representation of the value, which the matching
		 * decode method below must accept back.
		 */
		Object encode(Byte decoded);

		Object encode(Short decoded);

		Object encode(Integer decoded);

		Object encode(Long decoded);

		Object encode(Float decoded);

		Object encode(Double decoded);

		Object encode(Boolean decoded);

		Object encode(Character decoded);

		Object encode(String decoded);

	}

	/**
	 * Decodes encoded values of its format into boxed primitive values.
	 */
	interface Decoder {

		/**
		 * Return types are boxed, so a decoder may return null instead of a primitive default.
		 */
		Byte decodeByte(Object encoded);

		Short decodeShort(Object encoded);

		Integer decodeInteger(Object encoded);

		Long decodeLong(Object encoded);

		Float decodeFloat(Object encoded);

		Double decodeDouble(Object encoded);

		Boolean decodeBoolean(Object encoded);

		Character decodeCharacter(Object encoded);

		String decodeString(Object encoded);

	}

	/**
	 * This method lets the {@code decoded}-object be encoded using {@code encoder}.
	 *
	 * @param encoder a non-null encoder implementation that handles encoding of {@code decoded}
	 * @param decoded a non-null object to encode
	 * @return an encoded version of {@code decoded}
	 */
	Object encode(Encoder encoder, D decoded);

	/**
	 * This method decodes an object of type {@code D} from {@code encoded} using {@code decoder}.
	 *
	 * @param decoder a non-null decoder implementation that handles decoding of {@code encoded}
	 * @param encoded a non-null encoded version of an {@code D} object.
	 * @return a decoded version of {@code encoded}
	 */
	D decode(Decoder decoder, Object encoded);

}
