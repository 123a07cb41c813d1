/*
 * Combines layered maps into one read view. Lookups go through the layers from first to last and
 * stop at the first non-null result, so earlier layers shadow later ones. Child maps it hands out
 * are remembered, and layers added or removed later are mirrored into them, so each child stays
 * aligned with its parent's stack.
 */
package org.fenvalio.transcoder;

import java.util.ArrayList;
import java.util.List;

import org.fenvalio.ValueListener;

/**
 * An implementation that stacks its {@link ReadableTranscodingMap}s and reads from them in stack order, returning
 * the first non-null value.
 */
public class StackedReadableTranscodingMap implements ReadableTranscodingMap {

	protected final List<ReadableTranscodingMap> layers = new ArrayList<>();
	/**
	 * Holds every child stack handed out, so that later layer changes reach them.
	 */
	private final ArrayList<ChildStack> childStacks = new ArrayList<>();

	@Override
	public <D> D get(String id, Transcoder<D> transcoder) {
		for (ReadableTranscodingMap layer : layers) {
			D value = layer.get(id, transcoder);
			// A layer that stores null and a layer lacking the key both fall through to the next
			// layer, whereas containsKey is true if any layer has the key.
			if (value != null) return value;
		}
		return null;
	}

	@Override
	public boolean containsKey(String id) {
		for (ReadableTranscodingMap layer : layers) {
			if (layer.containsKey(id)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void addExternalChangeListener(ValueListener<Void> listener) {
		for (ReadableTranscodingMap map : layers) {
			// Only layers present now receive the listener; layers added afterwards do not.
			map.addExternalChangeListener(listener);
		}
	}

	@Override
	public StackedReadableTranscodingMap getChildMap(String id) {
		ChildStack stackedReadableTranscodingMap = new ChildStack(id);
		for (ReadableTranscodingMap map : layers) {
			stackedReadableTranscodingMap.addLast(map.getChildMap(id));
		}
		childStacks.add(stackedReadableTranscodingMap);
		return stackedReadableTranscodingMap;
	}

	public void addFirst(ReadableTranscodingMap layer) {
		layers.add(0, layer);
		for (ChildStack stack : childStacks) {
			// Each child stack receives the new layer's child map for its own id, at the front to
			// match the parent.
			stack.addFirst(layer.getChildMap(stack.id));
		}
	}

	public void addLast(ReadableTranscodingMap layer) {
		layers.add(layer);
		for (ChildStack stack : childStacks) {
			stack.addLast(layer.getChildMap(stack.id));
		}
	}

	public void remove(ReadableTranscodingMap layer) {
		int i = layers.indexOf(layer);
		if (i != -1) {
			layers.remove(i);
			for (ChildStack stack : childStacks) {
				// Child layers are removed by index, which relies on each child stack keeping the
				// parent's order; the size check skips children whose stack is shorter.
				if (stack.layers.size() > i) {
					ReadableTranscodingMap childLayer = stack.layers.get(i);
					stack.remove(childLayer);
				}
			}
		}
	}

	private static class ChildStack extends StackedReadableTranscodingMap {

		/**
		 * The key this stack was created for, used to fetch the matching child of any layer added
		 * to the parent later.
		 */
		private final String id;

		ChildStack(String id) {
			this.id = id;
		}
	}
}
