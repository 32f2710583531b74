/*
 * Builds a RangeError object carrying a message, linked to the global rangeErrorPrototype.
 */
package net.rim.ecmascript.runtime;

public class ESRangeError extends ESError
{
	public ESRangeError(String a_message)
	{
		super(Names.RangeError,
					a_message,
					GlobalObject.getInstance().rangeErrorPrototype);
	}
}
