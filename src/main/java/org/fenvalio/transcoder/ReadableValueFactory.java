package org.fenvalio.transcoder;

import org.fenvalio.ReadableValue;

/**
 * An interface building upon {@link ReadableValue} for composing transcodable objects, creating readable values
 * mapped to keys.
 */
public interface ReadableValueFactory {

	/**
	 * Creates a {@link ReadableValue} for the string value of {@code key}
	 *
	 * @param key a key into the transcoding map being encoded/decoded
	 * @return a {@link ReadableValue} for the value of {@code key}
	 */
	ReadableValue<String> map(String key);

	/**
	 * Creates a {@link ReadableValue} decoding the values of {@code key} using a {@code transcoder}
	 *
	 * @param key a key into the transcoding map being encoded/decoded
	 * @param transcoder the transcoder able to decode values stored with the corresponding put call by the
	 *                   method {@link TranscodingMap#put(String, Object, Transcoder)}
	 * @param <D> the type of object the Transcoder can encode/decode
	 * @return a {@link ReadableValue} for the value of {@code key}
	 */
	<D> ReadableValue<D> map(String key, Transcoder<D> transcoder);

	/**
	 * Creates a readable factory instance for the child map of {@code key}
	 *
	 * @param key an element key into {@code this} map
	 *
	 * @return a new ReadableValueFactory for the child map
	 */
	ReadableValueFactory childFactory(String key);

}
