/*
 * Checks OverrideTranscodingMap and StackedReadableTranscodingMap with MemoryMap layers. Each test
 * gets a main map plus one override map and one default map, which the constructor attaches to
 * layered, and reads go in the order overrides, main, defaults. Writes, removals and save reach
 * main only. Child maps layer the matching child of every layer and follow layers added later, and
 * external-change listeners are expected to hear from every layer. The stack takes the first layer
 * with a non-null value, and its children follow layers added or removed.
 */
package org.fenvalio.transcoder;

import static org.fenvalio.transcoder.Transcoders.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class LayeredMapsTest {

	private final MemoryMap main = new MemoryMap();
	private final MemoryMap overrides = new MemoryMap();
	private final MemoryMap defaults = new MemoryMap();
	/**
	 * JUnit makes a new instance for each test, so these layers start empty every time.
	 */
	private final OverrideTranscodingMap layered = new OverrideTranscodingMap(main);

	LayeredMapsTest() {
		layered.addOverrideMap(overrides);
		layered.addDefaultMap(defaults);
	}

	private Integer get(ReadableTranscodingMap map, String key) {
		return map.get(key, integerTranscoder());
	}

	@Test
	void overridesComeBeforeMainBeforeDefaults() {
		overrides.put("a", 1, integerTranscoder());
		main.put("a", 2, integerTranscoder());
		main.put("b", 2, integerTranscoder());
		defaults.put("b", 3, integerTranscoder());
		defaults.put("c", 3, integerTranscoder());
		assertEquals(1, get(layered, "a"));
		assertEquals(2, get(layered, "b"));
		assertEquals(3, get(layered, "c"));
		assertTrue(layered.containsKey("c"));
		assertFalse(layered.containsKey("d"));

		MemoryMap later = new MemoryMap();
		later.put("a", 9, integerTranscoder());
		// An override map added later is read before the earlier one, since "a" now reads 9
		// instead of 1.
		layered.addOverrideMap(later);
		assertEquals(9, get(layered, "a"));
	}

	@Test
	void writesRemovalsAndSavesReachOnlyMain() throws Exception {
		defaults.put("a", 3, integerTranscoder());
		layered.put("a", 1, integerTranscoder());
		layered.put("b", 2, integerTranscoder());
		assertEquals(1, get(main, "a"));
		// The put reached only main: neither the override map nor the default map gained a key.
		assertFalse(overrides.containsKey("a") || defaults.containsKey("b"));

		// Removing "a" from main uncovers the default 3 underneath.
		layered.remove("a");
		assertFalse(main.containsKey("a"));
		assertEquals(3, get(layered, "a"));

		layered.save();
		assertEquals(2, main.saved.get("b"));
		// save copies main's current entries, so the removed "a" is absent from saved.
		assertFalse(main.saved.containsKey("a"));
	}

	@Test
	void childMapsLayerTheChildrenAndFollowLaterOverrides() {
		overrides.getChildMap("ui").put("h", 5, integerTranscoder());
		defaults.getChildMap("ui").put("w", 3, integerTranscoder());
		// The child is taken before the later override map is added, yet it still reads that map's
		// "ui" child.
		OverrideTranscodingMap child = layered.getChildMap("ui");
		assertEquals(3, get(child, "w"));
		child.put("w", 4, integerTranscoder());
		// Writes to the child reach main's "ui" child, which now hides the default 3.
		assertEquals(4, get(main.getChildMap("ui"), "w"));
		assertEquals(4, get(child, "w"));
		assertEquals(5, get(child, "h"));

		MemoryMap later = new MemoryMap();
		later.getChildMap("ui").put("w", 8, integerTranscoder());
		layered.addOverrideMap(later);
		assertEquals(8, get(child, "w"));

		MemoryMap childOverrides = new MemoryMap();
		childOverrides.put("w", 9, integerTranscoder());
		// Maps added to the child alone rank like the parent's layers: its override beats the 8,
		// and its default supplies "d".
		child.addOverrideMap(childOverrides);
		MemoryMap childDefaults = new MemoryMap();
		childDefaults.put("d", 6, integerTranscoder());
		child.addDefaultMap(childDefaults);
		assertEquals(9, get(child, "w"));
		assertEquals(6, get(child, "d"));
	}

	@Test
	void externalChangeListenersReachEveryLayer() {
		AtomicInteger changes = new AtomicInteger();
		// One change comes from each of the three layers, so the count of 3 shows every layer
		// reached the listener.
		layered.addExternalChangeListener(event -> changes.incrementAndGet());
		overrides.changeExternally("a", 1, integerTranscoder());
		main.changeExternally("a", 2, integerTranscoder());
		defaults.removeExternally("a");
		assertEquals(3, changes.get());
	}

	@Test
	void stackReadsTheFirstLayerHoldingANonNullValue() {
		StackedReadableTranscodingMap stack = new StackedReadableTranscodingMap();
		stack.addLast(main);
		stack.addLast(defaults);
		// A null stored in main does not hide the default, because the stack skips layers whose
		// value is null. containsKey still reports "a".
		main.put("a", null, integerTranscoder());
		defaults.put("a", 3, integerTranscoder());
		main.put("b", 2, integerTranscoder());
		defaults.put("b", 3, integerTranscoder());
		assertEquals(3, get(stack, "a"));
		assertEquals(2, get(stack, "b"));
		assertTrue(stack.containsKey("a"));
		assertFalse(stack.containsKey("c"));

		overrides.put("b", 1, integerTranscoder());
		stack.addFirst(overrides);
		assertEquals(1, get(stack, "b"));
	}

	@Test
	void layerChangesReachChildStacks() {
		StackedReadableTranscodingMap stack = new StackedReadableTranscodingMap();
		stack.addLast(main);
		// The child is taken while only main is stacked, and it still follows the layers added and
		// removed afterward.
		ReadableTranscodingMap child = stack.getChildMap("ui");
		main.getChildMap("ui").put("k", 1, integerTranscoder());
		overrides.getChildMap("ui").put("k", 2, integerTranscoder());
		defaults.getChildMap("ui").put("z", 3, integerTranscoder());

		stack.addFirst(overrides);
		stack.addLast(defaults);
		assertEquals(2, get(child, "k"));
		assertEquals(3, get(child, "z"));

		// Removing the override layer uncovers main's 1, and removing defaults makes "z" disappear
		// from the child.
		stack.remove(overrides);
		assertEquals(1, get(child, "k"));
		stack.remove(defaults);
		assertFalse(child.containsKey("z"));
	}
}
