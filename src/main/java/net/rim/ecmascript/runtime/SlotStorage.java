/*
 * Bundles a values array, an ESObject array and an int index array passed to the constructor, and
 * the getters return those same array references.
 */
package net.rim.ecmascript.runtime;

/**
 * Data structure for slot storage
 */
final class SlotStorage {
	private Object[] values;
	private ESObject[] objects;
	private int[] indices;

	SlotStorage(Object[] values, ESObject[] objects, int[] indices) {
		this.values = values;
		this.objects = objects;
		this.indices = indices;
	}

	public final Object[] getValues() {
		return values;
	}

	public final ESObject[] getObjects() {
		return objects;
	}

	public final int[] getIndices() {
		return indices;
	}

}
