/*
 * The README's example: the caller's part is done by the in-memory MemoryFormat and MemoryMap,
 * and each step prints what the library gives back.
 */
package org.fenvalio.transcoder;

import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.fenvalio.ReadableValue;
import org.fenvalio.Value;

public class Example {

	public static void main(String[] args) throws IOException {
		MemoryMap map = new MemoryMap();
		MemoryMap defaults = new MemoryMap();
		defaults.put("volume", 7, Transcoders.integerTranscoder());

		// The factory writes to map and falls back to defaults, so volume is read from defaults
		// until something is stored under it in map.
		ValueFactory values = Transcoders.newValueFactory(map, defaults);
		Value<Integer> count = values.map("count", Transcoders.integerTranscoder());
		count.set(42);
		System.out.println("count: " + count.get());
		Value<List<String>> names = values.map("names", Transcoders.listTranscoder());
		names.set(Arrays.asList("ada", "grace"));
		System.out.println("names: " + names.get());
		Value<Point> origin = values.map("origin", Transcoders.pointTranscoder());
		origin.set(new Point(3, 4));
		System.out.println("origin: " + origin.get());
		// Nothing was set under volume in map, so the 7 put into defaults is printed.
		System.out.println("volume (default): " + values.map("volume", Transcoders.integerTranscoder()).get());

		Transcoders.MultiTranscoder shapes = Transcoders.transcode(Point.class).with(Transcoders.pointTranscoder())
				.transcode(Dimension.class).with(Transcoders.dimensionTranscoder()).as("size")
				.build();
		// shapes is written straight into map, bypassing the factory. Point is tagged by its class
		// name and Dimension by "size".
		map.put("shapes", Arrays.<Object>asList(new Point(1, 2), new Dimension(5, 6)), Transcoders.listTranscoder(shapes));
		System.out.println("shapes: " + map.get("shapes", Transcoders.listTranscoder(shapes)));

		OverrideTranscodingMap layered = new OverrideTranscodingMap(map);
		MemoryMap overrides = new MemoryMap();
		overrides.put("count", 99, Transcoders.integerTranscoder());
		layered.addOverrideMap(overrides);
		// Override maps are read before map and default maps after it, so count reads 99 although
		// map holds 42.
		layered.addDefaultMap(defaults);
		System.out.println("layered count (override): " + layered.get("count", Transcoders.integerTranscoder()));
		System.out.println("layered volume (default): " + layered.get("volume", Transcoders.integerTranscoder()));
		// The write goes to map only, and save copies map's entries into map.saved, so 3 is
		// printed.
		layered.put("volume", 3, Transcoders.integerTranscoder());
		layered.save();
		System.out.println("saved volume in main map: " + map.saved.get("volume"));

		ReadableValue<Integer> watched = Transcoders.newReadableValueFactory(map).map("count", Transcoders.integerTranscoder());
		// The value reads count once first. The external change then makes it fire with 42 as the
		// old content and 50 as the new one.
		watched.get();
		watched.addValueListener(event -> System.out.println("external change: " + event.getOldValue() + " -> " + event.getNewValue()));
		map.changeExternally("count", 50, Transcoders.integerTranscoder());
	}
}
