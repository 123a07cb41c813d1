/*
 * Checks the values made by newValueFactory and newReadableValueFactory over a MemoryMap. A
 * readable value decodes its key once and decodes again only after an external change, firing an
 * event with the old and new content. A writable value stores through to the main map and falls
 * back to the defaults map when the key is missing or fails to decode, logging a warning in the
 * latter case. A key absent from every map makes get throw NoSuchElementException.
 */
package org.fenvalio.transcoder;

import static org.fenvalio.transcoder.Transcoders.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.fenvalio.ReadableValue;
import org.fenvalio.Value;
import org.fenvalio.ValueEvent;
import org.junit.jupiter.api.Test;

class ValueFactoryTest {

	private final MemoryMap map = new MemoryMap();
	private final MemoryMap defaults = new MemoryMap();
	private final ValueFactory values = newValueFactory(map, defaults);
	private final List<ValueEvent<Integer>> events = new ArrayList<>();

	/**
	 * Requires exactly one event, so a missing or an extra notification both fail the test.
	 */
	private void assertEvent(Integer oldValue, Integer newValue) {
		assertEquals(1, events.size());
		assertEquals(oldValue, events.get(0).getOldValue());
		assertEquals(newValue, events.get(0).getNewValue());
	}

	@Test
	void readableValueDecodesOnceAndAgainAfterAnExternalChange() {
		map.put("n", 3, integerTranscoder());
		ReadableValue<Integer> value = newReadableValueFactory(map).map("n", integerTranscoder());
		assertEquals(3, value.get());
		map.put("n", 4, integerTranscoder());
		// A plain put does not notify the value, so the 3 decoded earlier is still returned.
		assertEquals(3, value.get());

		value.addValueListener(events::add);
		map.changeExternally("n", 5, integerTranscoder());
		assertEquals(5, value.get());
		// The external change made the value reread the map and fire 3 to 5 to the listener added
		// after the first read.
		assertEvent(3, 5);
	}

	@Test
	void readableFactoryReadsStringsInChildMaps() {
		map.getChildMap("ui").put("title", "hello", stringTranscoder());
		// The one-argument map reads a String, and childFactory looks in the matching child map.
		assertEquals("hello", newReadableValueFactory(map).childFactory("ui").map("title").get());
	}

	@Test
	void readableValueOnAMissingKeyThrowsUntilTheKeyExists() {
		ReadableValue<String> value = newReadableValueFactory(map).map("late");
		// The value is made before its key exists. get throws while the key is missing and finds
		// it once it is stored, so the failure is not kept.
		assertThrows(NoSuchElementException.class, value::get);
		map.put("late", "now", stringTranscoder());
		assertEquals("now", value.get());
	}

	@Test
	void setStoresTheValueAndFiresAnEvent() {
		Value<Integer> value = values.map("n", integerTranscoder());
		value.set(3);
		// The listener is added after the first set, so only the change from 3 to 4 is recorded.
		value.addValueListener(events::add);
		value.set(4);
		assertEquals(4, value.get());
		assertEquals(4, map.get("n", integerTranscoder()));
		assertEvent(3, 4);

		Value<Color> color = values.map("color", colorHexStringTranscoder());
		color.set(Color.BLACK);
		color.set(new Color(1, 2, 3, 4));
		// get returns the colour read back through the hex transcoder, so the alpha of 4 is lost.
		assertEquals(new Color(1, 2, 3), color.get());
	}

	@Test
	void aListenerMayAddAListenerWhileAnEventIsFired() {
		Value<Integer> value = values.map("n", integerTranscoder());
		value.set(1);
		// This listener adds another one on every event, and AbstractReadableValue iterates a copy
		// of its list. The listener added during the event for 2 therefore hears only the event
		// for 3, and later additions hear nothing.
		value.addValueListener(event -> value.addValueListener(events::add));
		value.set(2);
		value.set(3);
		assertEvent(2, 3);
	}

	@Test
	void missingKeyFallsBackToTheDefaultAndChildFactoriesDescendIntoBothMaps() {
		defaults.put("n", 7, integerTranscoder());
		assertEquals(7, values.map("n", integerTranscoder()).get());

		defaults.getChildMap("ui").put("size", 2, integerTranscoder());
		Value<Integer> size = values.childFactory("ui").map("size", integerTranscoder());
		assertEquals(2, size.get());
		// The write goes to main's child while the defaults child keeps its 2.
		size.set(5);
		assertEquals(5, map.getChildMap("ui").get("size", integerTranscoder()));
		assertEquals(2, defaults.getChildMap("ui").get("size", integerTranscoder()));
	}

	@Test
	void undecodableEntryFallsBackToTheDefaultAndLogsAWarning() {
		// The String stored under n fails the integer decode with ClassCastException in
		// MemoryFormat, so the default 7 is used instead.
		map.put("n", "text", stringTranscoder());
		defaults.put("n", 7, integerTranscoder());
		List<LogRecord> records = new ArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				records.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// The handler listens on the logger named after Transcoders' nested MappedValue, since
		// Logger.warning logs under the source class's name. Turning off parent handlers keeps the
		// warning off the console, and the finally block restores both settings for other tests.
		Logger logger = Logger.getLogger(Transcoders.class.getName() + "$MappedValue");
		logger.addHandler(handler);
		logger.setUseParentHandlers(false);
		try {
			assertEquals(7, values.map("n", integerTranscoder()).get());
		} finally {
			logger.removeHandler(handler);
			logger.setUseParentHandlers(true);
		}
		assertEquals(1, records.size());
		assertEquals(java.util.logging.Level.WARNING, records.get(0).getLevel());
		assertInstanceOf(ClassCastException.class, records.get(0).getThrown());
	}

	@Test
	void keyAbsentFromBothMapsThrows() {
		assertThrows(NoSuchElementException.class, values.map("none", integerTranscoder())::get);
	}

	@Test
	void keyRemovedByAnExternalChange() {
		map.put("n", 3, integerTranscoder());
		defaults.put("n", 7, integerTranscoder());
		Value<Integer> value = values.map("n", integerTranscoder());
		assertEquals(3, value.get());
		value.addValueListener(events::add);
		map.removeExternally("n");
		assertEquals(7, value.get());
		assertEvent(3, 7);

		MemoryMap readable = new MemoryMap();
		readable.put("n", 3, integerTranscoder());
		ReadableValue<Integer> readableValue = newReadableValueFactory(readable).map("n", integerTranscoder());
		readableValue.get();
		List<ValueEvent<Integer>> readableEvents = new ArrayList<>();
		readableValue.addValueListener(readableEvents::add);
		// With no defaults behind it, the readable value's reread after the external removal
		// throws NoSuchElementException out of removeExternally, and no event reaches its
		// listener.
		assertThrows(NoSuchElementException.class, () -> readable.removeExternally("n"));
		assertTrue(readableEvents.isEmpty());
	}
}
