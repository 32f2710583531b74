/*
 * Provides the Object constructor, Object.prototype.toString and the object that holds
 * Object.prototype's methods. installMembers adds nine host functions to that object: toString,
 * valueOf, hasOwnProperty, isPrototypeOf, propertyIsEnumerable, and the getter and setter define
 * and lookup functions. The constructor either builds an empty object or converts its argument.
 * toString gives an "[object Class]" string, or lists the object's fields when object.version is
 * 120.
 */
package net.rim.ecmascript.runtime;

import java.util.Vector;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * The ECMAScript %Object% object.
 */
final class ObjectBuiltins extends ESObject
{
    static final class ObjectConstructor extends Constructor
    {
        ObjectConstructor(GlobalObject object)
        {
            super(Names.Object,             // name
                  object.objectPrototype,   // prototype
                  object);                  // owner
        }


        @Override
        public final long run(GlobalObject object)
            throws ThrownValue
        {
            ESObject retVal;
            long value;

            // Parameter types 2 and 3 produce a fresh empty ESObject; every other value goes
            // through Convert.toObject.
            switch (Value.getType(value = getParm(0))) {
                case 2:
                case 3:
                    retVal = new ESObject();
                    break;

                default:
                    retVal = Convert.toObject(value);
                    break;
            }

            return Value.makeObjectValue(retVal);
        }
    }


    /**
     * Object.prototype.toString
     */
    final static class ObjectToString extends HostFunction
    {
        ObjectToString(String objName, GlobalObject object)
        {
            // The declared length is fixed at 0.
            super(Names.Object,    // className
                  objName,        // objName
                  0,              // length
                  object );       // owner
        }

        @Override
        public final long run(GlobalObject object)
            throws ThrownValue
        {
            ESObject  obj = this.getThis();

            // The bracket form is used for every version other than 120, and also under version
            // 120 when this is a RedirectedObject.
            if (object.version != 120 || obj instanceof RedirectedObject) {
                String objClass = obj.getObjectClass();
                ESObjectCache cache = ESObjectCache.getInstance();
                // The 9 covers the eight characters of "[object " plus the closing bracket, so the
                // buffer is sized exactly. For a class named Array, 9 + 5 = 14, which gives
                // "[object Array]".
                StringBuffer string = cache.getStringBuffer(9 + objClass.length());

                // "[object " prefix
                string.append("[object ");
                // append class
                string.append(objClass);
                // append "]"
                string.append(']');

                objClass = string.toString();
                // The buffer goes back to the shared cache only after toString has copied out its
                // contents.
                cache.recycleStringBuffer(string);
                return Value.makeStringValue(objClass);
            }
            else {
                // version 120 lists the fields as "{name:value, ...}"
                StringBuffer  buffer = new StringBuffer();
                String objName;
                long  value;
                int   cnt;

                buffer.append('{');

                Vector objNames = new Vector();
                // The names gathered by enumerate decide which fields appear in the listing and in
                // what order.
                obj.enumerate(objNames, false);

                // An object with no enumerated names prints as "{}".
                if ((cnt = objNames.size()) != 0) {
                    // special case first element, walk left to right
                    objName =(String )objNames.elementAt(0);
                    buffer.append(objName);
                    buffer.append(':');
                    value = obj.getField(objName);
                    buffer.append(Convert.toSourceString(value, false));

                    for (int i = 1; i < cnt; i++) {
                        // A pending abort stops the listing early, but the closing brace is still
                        // appended, so a partial listing is returned instead of an error.
                        if (object.abortRequested)
                            break;

                        objName =(String )objNames.elementAt(i);

                        buffer.append(", ");
                        buffer.append(objName);
                        buffer.append(':');
                        value = obj.getField(objName);
                        buffer.append(Convert.toSourceString(value, false));
                   }
                }

                buffer.append('}');

                return Value.makeStringValue(buffer.toString());
            }
        }
    }


    ObjectBuiltins()
    {
        super(Names.Object, null, true);
    }


    /**
     * Object.prototype's methods.
     */
    @Override
    final void installMembers(GlobalObject object)
        throws ThrownValue
    {
        // The order here sets the order in which the methods are added to the object.
        addHostFunction(new ObjectToString(Names.toString, object));
        addHostFunction(new ObjectValueOf(this, Names.Object, Names.valueOf, 0, object));
        addHostFunction(new HasOwnPropertyFunction(this, Names.Object, Names.hasOwnProperty, 1, object));
        addHostFunction(new IsPrototypeOfFunction(this, Names.Object, Names.isPrototypeOf, 1, object));
        addHostFunction(new PropertyIsEnumerableFunction(this, Names.Object,
                                                         Names.propertyIsEnumerable, 1, object));
        addHostFunction(new DefineGetterFunction(this, Names.Object, Names.__defineGetter__, 2, object));
        addHostFunction(new DefineSetterFunction(this, Names.Object, Names.__defineSetter__, 2, object));
        addHostFunction(new LookupGetterFunction(this, Names.Object, Names.__lookupGetter__, 1, object));
        addHostFunction(new LookupSetterFunction(this, Names.Object, Names.__lookupSetter__, 1, object));
    }
}
