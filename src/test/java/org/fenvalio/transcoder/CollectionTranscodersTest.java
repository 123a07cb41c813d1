/*
 * Checks that the collection, map and multi-class transcoders from Transcoders come back unchanged
 * after an encode and decode through MemoryFormat, using roundTrip from ElementTranscodersTest.
 * Lists keep their order and repeats, and a factory passed in chooses the concrete collection or
 * map that decoding builds. MultiTranscoder writes a name ahead of each object. That name is the
 * class name unless as() binds another one. Building is expected to fail on a second binding of
 * the same class or of the same name.
 */
package org.fenvalio.transcoder;

import static org.fenvalio.transcoder.ElementTranscodersTest.roundTrip;
import static org.fenvalio.transcoder.Transcoders.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class CollectionTranscodersTest {

	@Test
	void listsCollectionsAndEnumSetsRoundTrip() {
		// The repeated "b" checks that a list keeps both its duplicates and its order.
		List<String> names = Arrays.asList("b", "a", "b");
		assertEquals(names, roundTrip(names, listTranscoder()));
		List<Point> points = Arrays.asList(new Point(1, 2), new Point(3, 4));
		assertEquals(points, roundTrip(points, listTranscoder(pointTranscoder())));

		TreeSet<Integer> set = new TreeSet<>(Arrays.asList(3, 1, 2));
		// The factory lambda ignores its argument and returns a new TreeSet, so the sorted
		// contents 1, 2, 3 must come back equal.
		assertEquals(set, roundTrip(set, collectionTranscoder(n -> new TreeSet<Integer>(), integerTranscoder())));

		EnumSet<TimeUnit> units = EnumSet.of(TimeUnit.SECONDS, TimeUnit.DAYS);
		assertEquals(units, roundTrip(units, enumSetTranscoder(TimeUnit.class)));
	}

	@Test
	void mapsRoundTripIntoTheFactorysMap() {
		Map<String, Integer> map = new HashMap<>();
		map.put("a", 1);
		map.put("b", 2);
		assertEquals(map, roundTrip(map, mapTranscoder(stringTranscoder(), integerTranscoder())));

		LinkedHashMap<String, Integer> ordered = new LinkedHashMap<>();
		ordered.put("z", 1);
		ordered.put("a", 2);
		Map<String, Integer> decoded = roundTrip(ordered,
				mapTranscoder(n -> new LinkedHashMap<String, Integer>(), stringTranscoder(), integerTranscoder()));
		// The class check shows that the decoded map comes from the factory. The key order z, a
		// checked next survives only because that map is a LinkedHashMap.
		assertEquals(LinkedHashMap.class, decoded.getClass());
		assertEquals(Arrays.asList("z", "a"), Arrays.asList(decoded.keySet().toArray()));
	}

	@Test
	void multiTranscoderTagsObjectsWithTheirBoundNames() {
		MultiTranscoder multi = transcode(Point.class).with(pointTranscoder())
				.transcode(Color.class).with(colorRgbaTranscoder()).as("color")
				.build();
		MemoryFormat format = new MemoryFormat();
		// The encoded object is a List whose first element is the tag. For Point, bound with no
		// as(), it is the full class name, and for Color it is "color".
		assertEquals("java.awt.Point", ((List<?>) multi.encode(new Point(1, 2), format)).get(0));
		assertEquals("color", ((List<?>) multi.encode(Color.RED, format)).get(0));

		List<Object> shapes = Arrays.asList(new Point(1, 2), Color.RED);
		assertEquals(shapes, roundTrip(shapes, listTranscoder(multi)));
	}

	@Test
	void multiTranscoderRejectsUnboundClassesUnknownNamesAndDuplicateBindings() {
		MultiTranscoder multi = transcode(Point.class).with(pointTranscoder()).build();
		MemoryFormat format = new MemoryFormat();
		assertThrows(IllegalArgumentException.class, () -> multi.encode("text", format));
		// Decoding a list that starts with a name nobody bound is expected to throw
		// NullPointerException. Encoding an unbound class throws IllegalArgumentException instead.
		assertThrows(NullPointerException.class, () -> multi.decode(Arrays.asList("color", null), format));

		// Binding Point twice fails even under a different name, and the next build fails because
		// two classes share the name "shape".
		assertThrows(IllegalArgumentException.class, () -> transcode(Point.class).with(pointTranscoder())
				.transcode(Point.class).with(pointTranscoder()).as("other").build());
		assertThrows(IllegalArgumentException.class, () -> transcode(Point.class).with(pointTranscoder()).as("shape")
				.transcode(Color.class).with(colorRgbaTranscoder()).as("shape").build());
	}
}
