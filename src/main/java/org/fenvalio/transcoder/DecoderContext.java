package org.fenvalio.transcoder;

/**
 * An interface exposing context-dependencies of a transcoding process to a {@link Transcoder}, so it can delegate
 * sub-transcoding to sub-typed {@link Transcoder}-objects.
 */
public interface DecoderContext {

	/**
	 * Decodes an encoded value to an object using an {@link ElementTranscoder}.
	 * {@link ElementTranscoder#decode(ElementTranscoder.Decoder, Object)} is called by the provided {@code transcoder}
	 *
	 * @param encoded a value to be decoded that have been encoded by encode(D, EncoderContext)
	 * @param transcoder the transcoder able to handle {@code encoded}
	 * @param <D> the type of object the Transcoder can encode/decode
	 * @return an object representing {@code encoded}
	 */
	<D> D decode(Object encoded, ElementTranscoder<D> transcoder);

	/**
	 * Decodes an encoded value to an object using an {@link ObjectTranscoder}.
	 * {@link ObjectTranscoder#decode(ObjectTranscoder.Decoder)} is called by the provided {@code transcoder}
	 *
	 * @param encoded a value to be decoded that have been encoded by encode(D, EncoderContext)
	 * @param transcoder the transcoder able to handle {@code encoded}
	 * @param <D> the type of object the Transcoder can encode/decode
	 * @return an object representing {@code encoded}
	 */
	<D> D decode(Object encoded, ObjectTranscoder<D> transcoder);

	/**
	 * Decodes an encoded value to an object using an {@link CollectionTranscoder}.
	 * {@link CollectionTranscoder#decode(CollectionTranscoder.ElementDecoder)} is called by the provided {@code transcoder}
	 *
	 * @param encoded a value to be decoded that have been encoded by encode(D, EncoderContext)
	 * @param transcoder the transcoder able to handle {@code encoded}
	 * @param <D> the type of collection the Transcoder can encode/decode
	 * @return an collection representing {@code encoded}
	 */
	<D> D decode(Object encoded, CollectionTranscoder<D> transcoder);

}
