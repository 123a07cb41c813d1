/*
 * Defines how a composite object maps to named fields. encode writes each field into the Encoder
 * under a key, and decode reads the fields back from the Decoder by the same keys, so both
 * directions must agree on key-strings and types. Primitive and String fields use typed put and
 * get overloads, while nested values carry their own Transcoder. Decoders also receive decoded
 * instances through cacheInstance, where an implementation may record them.
 */
package org.fenvalio.transcoder;

/**
 * Serialization of complex objects consisting of key-value associations of primitive elements, to be hosted in
 * arbitrary contexts like JSON, XML, byte arrays or other formats. Primitive types are {@link String}, {@code byte},
 * {@code short}, {@code int}, {@code long}, {@code float}, {@code double}, {@code boolean} and {@code char}.
 *
 * The use of ObjectTranscoders is aided by {@link Key}, describing a set of concrete
 * {@link Key}-implementations for each primitive type.
 *
 * @param <D> the type of object the Transcoder can encode/decode
 */
public interface ObjectTranscoder<D> extends Transcoder<D> {

	interface Encoder {

		/**
		 * Each put returns an Encoder, so calls can be chained on the result.
		 */
		Encoder put(String key, byte decoded);

		Encoder put(String key, short decoded);

		Encoder put(String key, int decoded);

		Encoder put(String key, long decoded);

		Encoder put(String key, float decoded);

		Encoder put(String key, double decoded);

		Encoder put(String key, boolean decoded);

		Encoder put(String key, char decoded);

		Encoder put(String key, String decoded);

		<D> Encoder put(String key, D decoded, Transcoder<D> transcoder);

	}

	interface Decoder {

		/**
		 * Primitive getters cannot return null; how a missing key is reported is left to the
		 * implementing format.
		 */
		byte getByte(String key);

		short getShort(String key);

		int getInt(String key);

		long getLong(String key);

		float getFloat(String key);

		double getDouble(String key);

		boolean getBoolean(String key);

		char getChar(String key);

		String getString(String key);

		<D> D get(String key, Transcoder<D> transcoder);

		/**
		 * Allows the transcoding mechanism to pass instances of decoded objects back to the decoder.
		 *
		 * @param instance a decoded instance
		 * @param <D> the decoded type
		 * @return the {@code instance}
		 */
		<D> D cacheInstance(D instance);

	}

	/**
	 * This method lets the {@code decoded}-object be encoded by using key-value associations using a provided
	 * {@code encoder}.
	 *
	 * @param encoder a non-null encoder implementation that handles encoding of {@code decoded}
	 * @param decoded a non-null object to encode
	 */
	void encode(Encoder encoder, D decoded);

	/**
	 * This method decodes an object of type {@code D} from {@code decoder}, reading the key-value associations
	 * written by {@link #encode(Encoder, Object)}.
	 *
	 * @param decoder a non-null decoder implementation holding the encoded data
	 * @return the decoded object
	 */
	D decode(Decoder decoder);

}
