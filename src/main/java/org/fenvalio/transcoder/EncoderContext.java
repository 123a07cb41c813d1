package org.fenvalio.transcoder;

/**
 * An interface exposing context-dependencies of a transcoding process to a {@link Transcoder}, so it can delegate
 * sub-transcoding to sub-typed {@link Transcoder}-objects.
 */
public interface EncoderContext {

	/**
	 * Encodes an object using an {@link ElementTranscoder}.
	 * {@link ElementTranscoder#encode(ElementTranscoder.Encoder, Object)} is called by the provided {@code transcoder}
	 *
	 * @param decoded the original version of an encoded object, before encode/decode operations.
	 * @param transcoder the transcoder able to handle {@code decoded}
	 * @param <D> the type of object the Transcoder can encode/decode
	 * @return and encoded version of {@code decoded}
	 */
	<D> Object encode(D decoded, ElementTranscoder<D> transcoder);

	/**
	 * Encodes an object using an {@link ObjectTranscoder}.
	 * {@link ObjectTranscoder#encode(ObjectTranscoder.Encoder, Object)} is called by the provided {@code transcoder}
	 *
	 * @param decoded the original version of an encoded object, before encode/decode operations.
	 * @param transcoder the transcoder able to handle {@code decoded}
	 * @param <D> the type of object the Transcoder can encode/decode
	 * @return and encoded version of {@code decoded}
	 */
	<D> Object encode(D decoded, ObjectTranscoder<D> transcoder);

	/**
	 * Encodes an collection of objects using an {@link CollectionTranscoder}.
	 * {@link CollectionTranscoder#encode(CollectionTranscoder.ElementEncoder, Object)} is called by the provided
	 * {@code transcoder}
	 *
	 * @param decoded the original version of an encoded collection, before encode/decode operations.
	 * @param size the number of elements in {@code decoded}
	 * @param transcoder the transcoder able to handle {@code decoded}
	 * @param <D> the type of collection the Transcoder can encode/decode
	 * @return and encoded version of {@code decoded}
	 */
	<D> Object encode(D decoded, int size, CollectionTranscoder<D> transcoder);
}
