package net.rim.ecmascript.runtime;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Asserts;
import net.rim.ecmascript.util.Misc;
import net.rim.ecmascript.util.Resources;

/**
 * ErrorObject
 * 
 */
class ErrorObject extends ESError {
  static class ErrorConstructor extends Constructor {
    private ESObject errorPrototype;
    private String _name;

    ErrorConstructor(String name, ESObject errorPrototype, GlobalObject global) {
      super(name, errorPrototype, global);
      this.errorPrototype = errorPrototype;
      _name = name;
    }

    public long run(GlobalObject global) throws ThrownValue {
      long arg = getParm(0);

      // an argument of value type 2 leaves the message unset
      String message = null;
      if (Value.getType(arg) != 2) {
        message = Convert.toString(arg);
      }

      // A null message shows as an empty string in toString below.
      return Value.makeObjectValue(new ESError(_name, message, errorPrototype));
    }
  }

  /**
   * This creates Error.prototype
   */
  ErrorObject(GlobalObject global) {
    this(Names.Error, global.objectPrototype);

    // Error.prototype.toString. A this of a class other than ESError raises error resource runtimeIncompatibleThis.
    addHostFunction(new HostFunction(Names.Error, Names.toString, 0, global) {
      public final long run(GlobalObject global) throws ThrownValue {
        ESError o;
        try {
          o = (ESError)getThis();
        }
        catch (ClassCastException ex) {
          throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis), Names.toString);
        }

        String name = o._type;
        // A null type falls back to the name Error.
        if (name == null)
          name = Names.Error;
        String msg = o._message;
        if (o._message == null)
          msg = "";

        String s = Misc.replace(Resources.getString(J2SEConstants.runtimeErrorTypePrefix), name, msg);

        return Value.makeStringValue(s);
      }
    });
  }

  /**
   * Creates a new instance of ErrorObject with the given type and prototype.
   * This will be used by the various subclasses of ErrorObject.
   * 
   * @param type the type of error
   * @param prototype the ESObject representing the prototype
   */
  ErrorObject(String type, ESObject prototype) {
    // Objects made here serve as prototypes and start with an empty message. The prototype must be
    // non-null.
    super(type, "", prototype, true);
    Asserts.check(prototype != null);
    setPrototype(prototype);
  }

  /**
   * Kept apart from the constructor: constructor objects take these prototypes when created, so
   * the constructor link can only be added afterwards.
   */
  void installMembers(GlobalObject global) {
    addErrorFields(global.errorConstructor);
  }

  /**
   * Common code for prototypes
   */
  final void addErrorFields(ESObject constructor) {
    addField(Names.constructor, 2, Value.makeObjectValue(constructor));
    addField(Names.name, 2, Value.makeStringValue(_type));
    addField(Names.message, 2, Value.makeStringValue(""));

  }
}
