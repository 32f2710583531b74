package net.rim.ecmascript.runtime;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/** 
 * BooleanValueOfFunction class
 * 
 */

final class BooleanValueOfFunction extends HostFunction {
	BooleanValueOfFunction(BooleanObject booleanObj, String className, String name, int length, GlobalObject global) throws ThrownValue {
		super(className, name, 0, global);
	}

	public final long run(GlobalObject global) throws ThrownValue {
		ESBoolean o;

		try {
			// Only ESBoolean this values are accepted. Any other this raises error resource runtimeIncompatibleThis
			// naming valueOf.
			o = (ESBoolean)getThis();
		} catch (ClassCastException e) { 
				throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis), Names.valueOf); 
		}

		return Value.makeBooleanValue(o.getValue());
	}
}
