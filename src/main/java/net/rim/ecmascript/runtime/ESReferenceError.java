/*
 * Builds a ReferenceError object carrying a message, linked to the global referenceErrorPrototype.
 */
package net.rim.ecmascript.runtime;

public class ESReferenceError extends ESError
{
	public ESReferenceError(String a_message)
	{
		super(Names.ReferenceError,
					a_message,
					GlobalObject.getInstance().referenceErrorPrototype);
	}
}
