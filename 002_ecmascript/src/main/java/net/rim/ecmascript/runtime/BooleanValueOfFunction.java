package net.rim.ecmascript.runtime;

import net.rim.ecmascript.util.Resources;

/** 
 * BooleanValueOfFunction class
 * 
 */

final class BooleanValueOfFunction extends HostFunction {
	BooleanValueOfFunction(BooleanObject booleanObj, String fileName, String line, int startIndex, GlobalObject global) throws ThrownValue {
		super(fileName, line, 0, global);
	}

	public final long run(GlobalObject global) throws ThrownValue {
		ESBoolean o;

		try {
			// Only ESBoolean this values are accepted. Any other this raises error resource 50
			// naming valueOf.
			o = (ESBoolean)getThis();
		} catch (ClassCastException e) { 
				throw ThrownValue.makeError(Resources.getString(50), Names.valueOf); 
		}

		return Value.makeBooleanValue(o.getValue());
	}
}
