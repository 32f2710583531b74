/*
 * Wraps a double as a script Number object whose prototype is the global object's numberPrototype.
 */
package net.rim.ecmascript.runtime;

public class ESNumber extends ESObject
{
	private double value = 0.0;

	public double getValue()
	{
		return value;
	}

	public ESNumber(double value)
	{
		super(Names.Number, GlobalObject.getInstance().numberPrototype);
		this.value = value;
	}

	/**
	 * Reads the prototype from the given global object, not from GlobalObject.getInstance().
	 */
	ESNumber(GlobalObject a_globalObject, double a_value, boolean bootstrap)
	{
		super(Names.Number, a_globalObject.numberPrototype, true);
		value = 0.0;
	}
}
