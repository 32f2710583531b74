/*
 * Builds a TypeError object carrying a message, linked to the global typeErrorPrototype.
 */
package net.rim.ecmascript.runtime;

public class ESTypeError extends ESError
{
	public ESTypeError(String a_message)
	{
		super(Names.TypeError,
					a_message,
					GlobalObject.getInstance().typeErrorPrototype);
	}
}
