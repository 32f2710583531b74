package net.rim.ecmascript.runtime;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * BooleanToStringFunction class
 * 
 */

final class BooleanToStringFunction extends HostFunction {
	BooleanToStringFunction(BooleanObject booleanObj, String className, String name, int length, GlobalObject global) throws ThrownValue {
		super(className, name, 0, global);
	}

	public final long run(GlobalObject global) throws ThrownValue {
		ESBoolean o;

		try {
			// Only ESBoolean this values are accepted. Any other this raises error resource runtimeIncompatibleThis
			// naming toString.
			o = (ESBoolean)getThis();
		} catch (ClassCastException e) { 
      throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis), Names.toString); 
		}

		return Value.makeStringValue(o.getValue() ? Names._true : Names._false);
	}
}
