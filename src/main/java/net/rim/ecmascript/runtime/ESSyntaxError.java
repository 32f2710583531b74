/*
 * Builds a SyntaxError object carrying a message, linked to the global syntaxErrorPrototype.
 */
package net.rim.ecmascript.runtime;

public class ESSyntaxError extends ESError
{
	public ESSyntaxError(String a_message)
	{
		super(Names.SyntaxError,
					a_message,
					GlobalObject.getInstance().syntaxErrorPrototype);
	}
}
