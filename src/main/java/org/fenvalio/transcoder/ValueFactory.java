package org.fenvalio.transcoder;

import org.fenvalio.Value;

/**
 * An interface building upon {@link Value} for composing transcodable objects, creating writable values
 * mapped to keys.
 */
public interface ValueFactory extends ReadableValueFactory {

	/**
	 * Creates a {@link Value} for the string value of {@code key}
	 *
	 * @param key a key into the transcoding map being encoded/decoded
	 * @return a {@link Value} for the value of {@code key}
	 */
	@Override
	Value<String> map(String key);

	/**
	 * Creates a {@link Value} decoding the values of {@code key} using a {@code transcoder}
	 *
	 * @param key a key into the transcoding map being encoded/decoded
	 * @param transcoder the transcoder able to decode values stored with the corresponding put call by the
	 *                   method {@link TranscodingMap#put(String, Object, Transcoder)}
	 * @param <D> the type of object the Transcoder can encode/decode
	 * @return a {@link Value} for the value of {@code key}
	 */
	<D> Value<D> map(String key, Transcoder<D> transcoder);

	/**
	 * Creates a factory instance for the child map of {@code key}
	 *
	 * @param key an element key into {@code this} map
	 *
	 * @return a new ValueFactory for the child map
	 */
	@Override
	ValueFactory childFactory(String key);

}
