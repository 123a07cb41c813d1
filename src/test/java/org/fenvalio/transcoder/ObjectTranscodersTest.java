/*
 * Checks object transcoders built on Key.Transcoder, whose keys come from a factory and write and
 * read named fields through the Encoder and Decoder. It also covers the built-in AWT transcoders
 * and the rules for key names within a Key.Factory. Finally, it checks through MemoryFormat how
 * AbstractEncodedObject handles null and object values.
 */
package org.fenvalio.transcoder;

import static org.fenvalio.transcoder.ElementTranscodersTest.roundTrip;
import static org.fenvalio.transcoder.Transcoders.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class ObjectTranscodersTest {

	/**
	 * Covers one key of each type except int, each made by the inherited factory. The array v
	 * holds the values in the same order as the keys.
	 */
	private static final Key.Transcoder<Object[]> ALL_KEYS = new Key.Transcoder<Object[]>() {
		Key.Byte b = factory.byteKey("b");
		Key.Short s = factory.shortKey("s");
		Key.Long l = factory.longKey("l");
		Key.Float f = factory.floatKey("f");
		Key.Double d = factory.doubleKey("d");
		Key.Boolean z = factory.booleanKey("z");
		Key.Char c = factory.charKey("c");
		Key.String text = factory.stringKey("text");
		Key.Object<Point> point = factory.objectKey("point", pointTranscoder());

		@Override
		public void encode(ObjectTranscoder.Encoder encoder, Object[] v) {
			b.put(encoder, (Byte) v[0]);
			s.put(encoder, (Short) v[1]);
			l.put(encoder, (Long) v[2]);
			f.put(encoder, (Float) v[3]);
			d.put(encoder, (Double) v[4]);
			z.put(encoder, (Boolean) v[5]);
			c.put(encoder, (Character) v[6]);
			text.put(encoder, (String) v[7]);
			point.put(encoder, (Point) v[8]);
		}

		@Override
		public Object[] decode(ObjectTranscoder.Decoder decoder) {
			// The array is rebuilt in the order encode used, so assertArrayEquals compares
			// position by position.
			return new Object[] {b.get(decoder), s.get(decoder), l.get(decoder), f.get(decoder), d.get(decoder),
					z.get(decoder), c.get(decoder), text.get(decoder), point.get(decoder)};
		}
	};

	@Test
	void typedKeysWriteAndReadEachType() {
		Object[] values = {(byte) 1, (short) 2, 3L, 4f, 5d, true, 'c', "text", new Point(6, 7)};
		assertArrayEquals(values, roundTrip(values, ALL_KEYS));
	}

	@Test
	void builtInObjectTranscodersRoundTrip() {
		assertEquals(new Color(1, 2, 3, 4), roundTrip(new Color(1, 2, 3, 4), colorRgbaTranscoder()));
		assertEquals(new Dimension(1, 2), roundTrip(new Dimension(1, 2), dimensionTranscoder()));
		assertEquals(new Insets(1, 2, 3, 4), roundTrip(new Insets(1, 2, 3, 4), insetsTranscoder()));
		assertEquals(new Point(1, 2), roundTrip(new Point(1, 2), pointTranscoder()));
		assertEquals(new Rectangle(1, 2, 3, 4), roundTrip(new Rectangle(1, 2, 3, 4), rectangleTranscoder()));
	}

	@Test
	void keyStringsAreUsedOnlyOncePerFactory() {
		Key.Factory factory = new Key.Factory();
		factory.intKey("a");
		// A name used once cannot be reused for another key type, and the message names the type
		// already holding it, Key.Int.
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> factory.stringKey("a"));
		assertTrue(e.getMessage().contains(Key.Int.class.getName()));

		// A factory seeded with others inherits their used names, so "x" is expected to be taken
		// through the point transcoder's factory. Combining the point and rectangle factories is
		// expected to throw as well.
		Key.Factory seeded = new Key.Factory(factory, pointTranscoder().getFactory());
		assertThrows(IllegalArgumentException.class, () -> seeded.byteKey("x"));
		assertThrows(IllegalArgumentException.class, () -> new Key.Factory(pointTranscoder().getFactory(), rectangleTranscoder().getFactory()));
	}

	@Test
	void encodedObjectPassesNullAndWritesObjectsIntoNewEncoders() {
		MemoryFormat format = new MemoryFormat();
		// null encodes to null and decodes to null.
		assertNull(format.encode(null, integerTranscoder()));
		assertNull(format.decode(null, pointTranscoder()));

		Object encoded = format.encode(new Point(3, 4), pointTranscoder());
		// Encoding an object writes into a new encoder and leaves the calling format's fields
		// empty. The y coordinate ends up there as an Integer field.
		assertNotSame(format, encoded);
		assertTrue(format.fields.isEmpty());
		assertEquals(4, ((MemoryFormat) encoded).fields.get("y"));
		assertEquals(new Point(3, 4), format.decode(encoded, pointTranscoder()));
	}
}
