package net.rim.ecmascript.compiler;

/**
 * A NodeList of kind 5. Arguments are emitted in the order they were added.
 */
final class ArgumentList extends NodeList {

	/**
	 * Creates and initializes an ArgumentList instance
	 */
	ArgumentList() {
		super(5);
	}

}
