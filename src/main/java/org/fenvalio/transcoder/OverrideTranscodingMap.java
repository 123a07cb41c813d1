/*
 * Layers read-only maps around a writable main map. Reads consult the override maps first, then
 * main, then the default maps, and take the first non-null value; put, remove and save touch only
 * main. The all stack holds the overrides stack, main and the defaults stack as three fixed
 * layers, so maps added to overrides or defaults later are seen by reads without rebuilding it.
 */
package org.fenvalio.transcoder;

import java.io.IOException;

import org.fenvalio.ValueListener;

/**
 * A {@link TranscodingMap} that reads values from a stack of override maps, the main map and default maps, in that
 * order, while all writes go to the main map.
 */
public class OverrideTranscodingMap implements TranscodingMap {

	private final TranscodingMap main;
	private final StackedReadableTranscodingMap all;
	private final StackedReadableTranscodingMap overrides;
	private final StackedReadableTranscodingMap defaults;

	/**
	 * Used for child maps, where the four parts arrive already wired from the parent's child
	 * lookups.
	 */
	OverrideTranscodingMap(TranscodingMap main, StackedReadableTranscodingMap all, StackedReadableTranscodingMap overrides, StackedReadableTranscodingMap defaults) {
		this.main = main;
		this.all = all;
		this.overrides = overrides;
		this.defaults = defaults;
	}

	public OverrideTranscodingMap(TranscodingMap main) {
		this(main, new StackedReadableTranscodingMap(), new StackedReadableTranscodingMap(), new StackedReadableTranscodingMap());
		// The order of these three calls fixes precedence: overrides, then main, then defaults.
		all.addLast(this.overrides);
		all.addLast(this.main);
		all.addLast(this.defaults);
	}

	public void addOverrideMap(ReadableTranscodingMap overrides) {
		// addFirst lets the most recently added override win over earlier ones; addDefaultMap
		// behaves the same among defaults.
		this.overrides.addFirst(overrides);
	}

	public void addDefaultMap(ReadableTranscodingMap defaults) {
		this.defaults.addFirst(defaults);
	}

	@Override
	public <D> void put(String key, D value, Transcoder<D> transcoder) {
		main.put(key, value, transcoder);
	}

	@Override
	public void remove(String key) {
		main.remove(key);
	}

	@Override
	public OverrideTranscodingMap getChildMap(String key) {
		// The child is built from each part's child map, not through the public constructor.
		// Stacked child maps keep tracking their parent, so overrides or defaults added to this
		// map later also reach the child's reads. The child's overrides and defaults are the
		// stacks inside its all, so maps added to the child are read too.
		StackedReadableTranscodingMap childAll = all.getChildMap(key);
		return new OverrideTranscodingMap(
			   main.getChildMap(key),
				 childAll,
				 (StackedReadableTranscodingMap) childAll.layers.get(0),
				 (StackedReadableTranscodingMap) childAll.layers.get(2)
		);
	}

	@Override
	public <D> D get(String key, Transcoder<D> transcoder) {
		return all.get(key, transcoder);
	}
	@Override
	public boolean containsKey(String key) {
		return all.containsKey(key);
	}

	@Override
	public void addExternalChangeListener(ValueListener<Void> listener) {
		all.addExternalChangeListener(listener);
	}

	@Override
	public void save() throws IOException {
		main.save();
	}
}
