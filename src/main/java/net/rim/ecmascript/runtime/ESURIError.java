/*
 * Builds a URIError object carrying a message, linked to the global uriErrorPrototype.
 */
package net.rim.ecmascript.runtime;

public class ESURIError extends ESError
{
	public ESURIError(String a_message)
	{
		super(Names.URIError,
					a_message,
					GlobalObject.getInstance().uriErrorPrototype);
	}
}
