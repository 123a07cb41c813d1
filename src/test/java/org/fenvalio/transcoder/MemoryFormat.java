/*
 * A small in-memory format, the part a caller of the library hands in. Elements stay plain Java
 * values, objects are MemoryFormat instances made by newEncoder() holding their fields by key,
 * and collections are lists of encoded elements.
 */
package org.fenvalio.transcoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An {@link AbstractEncodedObject} keeping encoded values in memory; also the encoded form of an object.
 */
public class MemoryFormat extends AbstractEncodedObject {

	/**
	 * Field values keyed by name in insertion order. They are filled when this instance serves as
	 * an object's encoder.
	 */
	final Map<String, Object> fields = new LinkedHashMap<>();

	@Override
	public Object encode(Byte decoded) {
		// Scalars need no conversion in memory, so the encoded form is the value itself, null
		// included.
		return decoded;
	}

	@Override
	public Object encode(Short decoded) {
		return decoded;
	}

	@Override
	public Object encode(Integer decoded) {
		return decoded;
	}

	@Override
	public Object encode(Long decoded) {
		return decoded;
	}

	@Override
	public Object encode(Float decoded) {
		return decoded;
	}

	@Override
	public Object encode(Double decoded) {
		return decoded;
	}

	@Override
	public Object encode(Boolean decoded) {
		return decoded;
	}

	@Override
	public Object encode(Character decoded) {
		return decoded;
	}

	@Override
	public Object encode(String decoded) {
		return decoded;
	}

	@Override
	public Byte decodeByte(Object encoded) {
		// Decoding is a plain cast, so an entry encoded as another type, such as a String read as
		// Integer, throws ClassCastException.
		return (Byte) encoded;
	}

	@Override
	public Short decodeShort(Object encoded) {
		return (Short) encoded;
	}

	@Override
	public Integer decodeInteger(Object encoded) {
		return (Integer) encoded;
	}

	@Override
	public Long decodeLong(Object encoded) {
		return (Long) encoded;
	}

	@Override
	public Float decodeFloat(Object encoded) {
		return (Float) encoded;
	}

	@Override
	public Double decodeDouble(Object encoded) {
		return (Double) encoded;
	}

	@Override
	public Boolean decodeBoolean(Object encoded) {
		return (Boolean) encoded;
	}

	@Override
	public Character decodeCharacter(Object encoded) {
		return (Character) encoded;
	}

	@Override
	public String decodeString(Object encoded) {
		return (String) encoded;
	}

	/**
	 * Stores the field and returns this encoder so calls can be chained. A repeated key replaces
	 * the earlier value but keeps its first position.
	 */
	private ObjectTranscoder.Encoder putField(String key, Object encoded) {
		fields.put(key, encoded);
		return this;
	}

	@Override
	public ObjectTranscoder.Encoder put(String key, byte decoded) {
		return putField(key, decoded);
	}

	@Override
	public ObjectTranscoder.Encoder put(String key, short decoded) {
		return putField(key, decoded);
	}

	@Override
	public ObjectTranscoder.Encoder put(String key, int decoded) {
		return putField(key, decoded);
	}

	@Override
	public ObjectTranscoder.Encoder put(String key, long decoded) {
		return putField(key, decoded);
	}

	@Override
	public ObjectTranscoder.Encoder put(String key, float decoded) {
		return putField(key, decoded);
	}

	@Override
	public ObjectTranscoder.Encoder put(String key, double decoded) {
		return putField(key, decoded);
	}

	@Override
	public ObjectTranscoder.Encoder put(String key, boolean decoded) {
		return putField(key, decoded);
	}

	@Override
	public ObjectTranscoder.Encoder put(String key, char decoded) {
		return putField(key, decoded);
	}

	@Override
	public ObjectTranscoder.Encoder put(String key, String decoded) {
		return putField(key, decoded);
	}

	@Override
	public <D> ObjectTranscoder.Encoder put(String key, D decoded, Transcoder<D> transcoder) {
		// A nested value is encoded through this format. The object tests expect an object field
		// to become a separate MemoryFormat.
		return putField(key, transcoder.encode(decoded, this));
	}

	@Override
	public byte getByte(String key) {
		// Unboxing a missing field's null throws NullPointerException, and a field of another type
		// throws ClassCastException.
		return (Byte) fields.get(key);
	}

	@Override
	public short getShort(String key) {
		return (Short) fields.get(key);
	}

	@Override
	public int getInt(String key) {
		return (Integer) fields.get(key);
	}

	@Override
	public long getLong(String key) {
		return (Long) fields.get(key);
	}

	@Override
	public float getFloat(String key) {
		return (Float) fields.get(key);
	}

	@Override
	public double getDouble(String key) {
		return (Double) fields.get(key);
	}

	@Override
	public boolean getBoolean(String key) {
		return (Boolean) fields.get(key);
	}

	@Override
	public char getChar(String key) {
		return (Character) fields.get(key);
	}

	@Override
	public String getString(String key) {
		return (String) fields.get(key);
	}

	@Override
	public <D> D get(String key, Transcoder<D> transcoder) {
		// A missing key hands null to the transcoder, which decides what that means.
		return transcoder.decode(fields.get(key), this);
	}

	@Override
	public <D> Object encode(D decoded, int size, CollectionTranscoder<D> transcoder) {
		// The matching decode also maps null to null, so a null collection survives a round trip.
		if (decoded == null) return null;
		// size only presizes the list; the elements themselves come from the callbacks.
		final List<Object> elements = new ArrayList<>(size);
		// The transcoder walks its collection and calls encodeElement per element. Each element is
		// encoded through this format and appended in that order.
		transcoder.encode(new CollectionTranscoder.ElementEncoder() {
			@Override
			public <E> void encodeElement(E element, Transcoder<E> elementTranscoder) {
				elements.add(elementTranscoder.encode(element, MemoryFormat.this));
			}
		}, decoded);
		return elements;
	}

	@Override
	public <D> D decode(Object encoded, CollectionTranscoder<D> transcoder) {
		if (encoded == null) return null;
		// An encoded collection must be a List of encoded elements, or the cast fails.
		final List<?> elements = (List<?>) encoded;
		// hasMoreElements and decodeNextElement share one iterator, so each element is read once,
		// in stored order.
		final Iterator<?> iterator = elements.iterator();
		return transcoder.decode(new CollectionTranscoder.ElementDecoder() {
			@Override
			public int elementCount() {
				return elements.size();
			}

			@Override
			public boolean hasMoreElements() {
				return iterator.hasNext();
			}

			@Override
			public <E> E decodeNextElement(Transcoder<E> elementTranscoder) {
				return elementTranscoder.decode(iterator.next(), MemoryFormat.this);
			}
		});
	}

	@Override
	protected ObjectTranscoder.Encoder newEncoder() {
		// Each encoded object gets a fresh MemoryFormat, so its fields never mix with those of the
		// caller's format.
		return new MemoryFormat();
	}
}
