/*
 * Builds Boolean.prototype, chained to Object.prototype, together with its constructor.
 * installMembers must run after construction to add toString and valueOf. The constructor converts
 * its first argument with Convert.toBoolean, and wraps the result in a new ESBoolean only when
 * calledAsConstructor reports a constructor call.
 */
package net.rim.ecmascript.runtime;

/**
 * BooleanObject
 * 
 */
final class BooleanObject extends ESBoolean {
  /**
   * BooleanConstructor
   */
  final static class BooleanConstructor extends Constructor {
    /* default */BooleanConstructor(GlobalObject global) {
      super(Names.Boolean, global.booleanPrototype, global);
    }

    public final long run(GlobalObject global) {
      boolean primValue = Convert.toBoolean(getParm(0));
      if (calledAsConstructor()) {
        return Value.makeObjectValue(new ESBoolean(global, primValue));
      }
      return Value.makeBooleanValue(primValue);
    }
  }

  BooleanObject(GlobalObject global) {
    super(global, false, true);
    setPrototype(global.objectPrototype);
  }

  /**
   * Boolean.prototype's methods.
   */
  final void installMembers(GlobalObject global) throws ThrownValue {
    addHostFunction(new BooleanToStringFunction(this, Names.Boolean, Names.toString, 0, global));
    addHostFunction(new BooleanValueOfFunction(this, Names.Boolean, Names.valueOf, 0, global));
  }
}
