/*
 * Typed keys pair a key-string with a fixed value type. Each key's put calls the encoder overload
 * for that type and its get calls the matching decoder getter, so object transcoders never repeat
 * the type at each call. Constructors are private, so keys are made only through the nested
 * Factory, which records every key-string and rejects a second key with the same string.
 * Key.Transcoder gives an object transcoder its own factory, optionally seeded by copying the keys
 * of other factories, which then count as taken.
 */
package org.fenvalio.transcoder;

import java.util.HashMap;
import java.util.Objects;

/**
 * A set of {@link Key}-implementations holding the key-string used to read a particular value and, for
 * {@link Key.Object}, the value's {@link org.fenvalio.transcoder.Transcoder}.
 *
 * Keys are created through a {@link Factory} which ensures each key-string is used only once.
 */
public abstract class Key {

	/**
	 * Inside Key the nested classes Byte, Short, Long, Float, Double, Boolean, String, Object and
	 * Transcoder shadow the same-named outer types, so those are written fully qualified
	 * throughout.
	 */
	protected final java.lang.String key;

	private Key(java.lang.String key) {
		// A null key-string fails here with a NullPointerException before any factory registers
		// it.
		Objects.requireNonNull(key, "key must not be null");
		this.key = key;
	}

	public java.lang.String getKey() {
		return key;
	}

	/**
	 * Writes a primitive byte through the encoder's byte overload and reads it with getByte; the
	 * other primitive keys below follow the same pattern for their own types.
	 */
	public static class Byte extends Key {

		private Byte(java.lang.String key) {
			super(key);
		}

		public void put(ObjectTranscoder.Encoder encoder, byte decoded) {
			encoder.put(key, decoded);
		}

		public byte get(ObjectTranscoder.Decoder decoder) {
			return decoder.getByte(key);
		}
	}

	public static class Short extends Key {

		private Short(java.lang.String key) {
			super(key);
		}

		public void put(ObjectTranscoder.Encoder encoder, short decoded) {
			encoder.put(key, decoded);
		}

		public short get(ObjectTranscoder.Decoder decoder) {
			return decoder.getShort(key);
		}
	}

	public static class Int extends Key {

		private Int(java.lang.String key) {
			super(key);
		}

		public void put(ObjectTranscoder.Encoder encoder, int decoded) {
			encoder.put(key, decoded);
		}

		public int get(ObjectTranscoder.Decoder decoder) {
			return decoder.getInt(key);
		}
	}

	public static class Long extends Key {

		private Long(java.lang.String key) {
			super(key);
		}

		public void put(ObjectTranscoder.Encoder encoder, long decoded) {
			encoder.put(key, decoded);
		}

		public long get(ObjectTranscoder.Decoder decoder) {
			return decoder.getLong(key);
		}
	}

	public static class Float extends Key {

		private Float(java.lang.String key) {
			super(key);
		}

		public void put(ObjectTranscoder.Encoder encoder, float decoded) {
			encoder.put(key, decoded);
		}

		public float get(ObjectTranscoder.Decoder decoder) {
			return decoder.getFloat(key);
		}
	}

	public static class Double extends Key {

		private Double(java.lang.String key) {
			super(key);
		}

		public void put(ObjectTranscoder.Encoder encoder, double decoded) {
			encoder.put(key, decoded);
		}

		public double get(ObjectTranscoder.Decoder decoder) {
			return decoder.getDouble(key);
		}
	}

	public static class Boolean extends Key {

		private Boolean(java.lang.String key) {
			super(key);
		}

		public void put(ObjectTranscoder.Encoder encoder, boolean decoded) {
			encoder.put(key, decoded);
		}

		public boolean get(ObjectTranscoder.Decoder decoder) {
			return decoder.getBoolean(key);
		}
	}

	public static class Char extends Key {

		private Char(java.lang.String key) {
			super(key);
		}

		public void put(ObjectTranscoder.Encoder encoder, char decoded) {
			encoder.put(key, decoded);
		}

		public char get(ObjectTranscoder.Decoder decoder) {
			return decoder.getChar(key);
		}
	}

	public static class String extends Key {

		private String(java.lang.String key) {
			super(key);
		}

		public void put(ObjectTranscoder.Encoder encoder, java.lang.String decoded) {
			encoder.put(key, decoded);
		}

		public java.lang.String get(ObjectTranscoder.Decoder decoder) {
			return decoder.getString(key);
		}
	}

	/**
	 * A key with a transcoder attached
	 *
	 * @param <D> the type of object the Transcoder can encode/decode
	 */
	public static class Object<D> extends Key {

		/**
		 * Fixed at creation and passed with every put and get, so both directions handle the value
		 * with the same transcoder.
		 */
		private final org.fenvalio.transcoder.Transcoder<D> transcoder;

		private Object(java.lang.String key, org.fenvalio.transcoder.Transcoder<D> transcoder) {
			super(key);
			this.transcoder = transcoder;
		}

		public void put(ObjectTranscoder.Encoder encoder, D decoded) {
			encoder.put(key, decoded, transcoder);
		}

		public D get(ObjectTranscoder.Decoder decoder) {
			return decoder.get(key, transcoder);
		}
	}

	/**
	 * A key factory that creates keys and keeps track of the key-strings in use.
	 *
	 * Requesting a key-string that is already used in this factory throws an {@link IllegalArgumentException}.
	 */
	public static class Factory {

		/**
		 * Maps each registered key-string to its key; consulted to detect reuse and copied when
		 * another factory is seeded from this one.
		 */
		private final HashMap<java.lang.String, Key> keys = new HashMap<>();

		public Factory() {
		}

		/**
		 * Copies the keys of the given factories in order. If two of them share a key-string,
		 * mapKey throws and construction fails. Example: factories holding "a" and "b" give one
		 * factory owning both, and a later byteKey("a") on it throws.
		 */
		public Factory(Factory... factories) {
			for (Factory f : factories) {
				for (Key k : f.keys.values()) {
					mapKey(k);
				}
			}
		}

		/**
		 * Checks before registering, so a duplicate throws and leaves the map unchanged; the
		 * message names the class of the key already holding the string. Returns the argument
		 * typed as T so each factory method returns its specific key class.
		 */
		private <T extends Key> T mapKey(T key) {
			Key v = keys.get(key.getKey());
			if (v != null) {
				throw new IllegalArgumentException("the key: '" + key.getKey() + "' is already used " +
						"by a " + v.getClass().getName() + " in this Factory");
			}
			keys.put(key.getKey(), key);
			return key;
		}

		public Byte byteKey(java.lang.String key) {
			return mapKey(new Byte(key));
		}

		public Short shortKey(java.lang.String key) {
			return mapKey(new Short(key));
		}

		public Int intKey(java.lang.String key) {
			return mapKey(new Int(key));
		}

		public Long longKey(java.lang.String key) {
			return mapKey(new Long(key));
		}

		public Float floatKey(java.lang.String key) {
			return mapKey(new Float(key));
		}

		public Double doubleKey(java.lang.String key) {
			return mapKey(new Double(key));
		}

		public Boolean booleanKey(java.lang.String key) {
			return mapKey(new Boolean(key));
		}

		public Char charKey(java.lang.String key) {
			return mapKey(new Char(key));
		}

		public String stringKey(java.lang.String key) {
			return mapKey(new String(key));
		}

		public <D> Object<D> objectKey(java.lang.String key, org.fenvalio.transcoder.Transcoder<D> transcoder) {
			// The transcoder plays no part in the uniqueness check: two objectKey calls with the
			// same string fail even with different transcoders.
			return mapKey(new Object<>(key, transcoder));
		}
	}

	/**
	 * An {@link ObjectTranscoder} holding a key {@link Factory}, that allows typed writing and reading.
	 *
	 * @param <D> the type of object the Transcoder can encode/decode
	 */
	public static abstract class Transcoder<D> extends AbstractObjectTranscoder<D> {

		/**
		 * Reachable by subclasses and through getFactory, so other transcoders can seed their own
		 * factories with these keys.
		 */
		protected final Factory factory;

		protected Transcoder() {
			this.factory = new Factory();
		}

		public Transcoder(Factory... factories) {
			// Duplicate key-strings across the given factories make this constructor throw
			// IllegalArgumentException.
			this.factory = new Factory(factories);
		}

		public Factory getFactory() {
			return factory;
		}
	}
}
