/*
 * A small in-memory TranscodingMap, the storage a caller of the library hands in. Entries are
 * kept encoded by MemoryFormat, child maps are made once per key, save() keeps a copy of the
 * entries, and changeExternally/removeExternally stand for an edit made outside this program,
 * which the external-change listeners are told about.
 */
package org.fenvalio.transcoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenvalio.ValueEvent;
import org.fenvalio.ValueListener;

/**
 * A {@link TranscodingMap} keeping its entries in memory.
 */
public class MemoryMap implements TranscodingMap {

	private final MemoryFormat format = new MemoryFormat();
	final Map<String, Object> entries = new HashMap<>();
	Map<String, Object> saved = new HashMap<>();
	private final Map<String, MemoryMap> children = new HashMap<>();
	private final List<ValueListener<Void>> listeners = new ArrayList<>();

	@Override
	public <D> void put(String id, D value, Transcoder<D> transcoder) {
		entries.put(id, transcoder.encode(value, format));
	}

	@Override
	public void remove(String id) {
		entries.remove(id);
	}

	@Override
	public MemoryMap getChildMap(String id) {
		MemoryMap child = children.get(id);
		if (child == null) {
			child = new MemoryMap();
			children.put(id, child);
		}
		return child;
	}

	@Override
	public <D> D get(String id, Transcoder<D> transcoder) {
		return transcoder.decode(entries.get(id), format);
	}

	@Override
	public boolean containsKey(String id) {
		return entries.containsKey(id);
	}

	@Override
	public void addExternalChangeListener(ValueListener<Void> listener) {
		listeners.add(listener);
	}

	@Override
	public void save() {
		saved = new HashMap<>(entries);
		for (MemoryMap child : children.values()) {
			child.save();
		}
	}

	public <D> void changeExternally(String id, D value, Transcoder<D> transcoder) {
		put(id, value, transcoder);
		fireExternalChange();
	}

	public void removeExternally(String id) {
		remove(id);
		fireExternalChange();
	}

	private void fireExternalChange() {
		ValueEvent<Void> event = new ValueEvent<>(null, null);
		for (ValueListener<Void> listener : listeners) {
			listener.contentChanged(event);
		}
	}
}
