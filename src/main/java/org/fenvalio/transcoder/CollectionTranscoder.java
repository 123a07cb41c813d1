package org.fenvalio.transcoder;

/**
 * Additional support for encoding and decoding collections to/from an encoded intermediate format
 * using an {@link ElementEncoder} and {@link ElementDecoder} respectively.
 *
 * @param <C> a collection type to encode
 */
public interface CollectionTranscoder<C> extends Transcoder<C> {

	/**
	 * Decoder encapsulating encoded collection elements.
	 */
	interface ElementDecoder {
		/**
		 * @return the number of elements
		 */
		int elementCount();

		/**
		 * @return true if any more elements can be decoded
		 */
		boolean hasMoreElements();

		/**
		 * Decodes the next element using the provided transcoder.
		 *
		 * @param transcoder a transcoder for decoding the encoded element
		 * @param <D> a decoded type of {@code transcoder}
		 * @return an object representing the encoded element
		 */
		<D> D decodeNextElement(Transcoder<D> transcoder);
	}

	/**
	 * Encoder encapsulating the target of the collection encoding
	 */
	interface ElementEncoder {
		/**
		 * Adds a decoded element to be encoded, using the provided transcoder.
		 *
		 * @param element the element to be encoded
		 * @param transcoder a transcoder for handling the decoded element
		 * @param <D> a decoded type of {@code transcoder}
		 */
		<D> void encodeElement(D element, Transcoder<D> transcoder);
	}

	/**
	 * Encode a collection into an {@link ElementEncoder}, using the provided {@code encoder} to encode elements.
	 *
	 * @param encoder the encoder encapsulating a target encoded collection
	 * @param decoded an non-transcoded valid collection of supported elements
	 */
	void encode(ElementEncoder encoder, C decoded);

	/**
	 * Decodes a target collection from an {@link ElementDecoder}.
	 *
	 * @param decoder an encapsulated encoded source for decoding
	 * @return the decoded collection
	 */
	C decode(ElementDecoder decoder);

}
