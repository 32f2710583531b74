package net.rim.ecmascript.runtime;

import net.rim.ecmascript.compiler.CompileError;
import net.rim.ecmascript.util.ESObjectCache;
import net.rim.ecmascript.util.Resources;

/**
 *
 * The ECMAScript %Function% object.
 */
final class FunctionObject extends HostFunction
{
    /**
     * The %Function.prototype% is callable and returns undefined.
     */
    @Override
    public final long run(GlobalObject object)
    {
        return Value.UNDEFINED;
    }


    /**
     * Function.prototype itself; it inherits from Object.prototype and returns undefined when
     * called.
     */
    FunctionObject(GlobalObject object)
    {
        super(Names.Function,      // className
              Names.Function,      // objName
              0,              // length
              false, true,
              object);         // owner

        setPrototype(object.objectPrototype);
    }


    /**
     * Calls the function that 'this' of base refers to, using the first
     * parameter of base as thisArg.
     */
    static long applyFunction(GlobalObject object, HostFunction base,
                              long[] parms)
        throws ThrownValue
    {
        ESFunction      function;

        try {
            // A 'this' that is not an ESFunction becomes an ES error naming base.
            function = (ESFunction )base.getThis();
        }
        catch (ClassCastException e)
        {
            // Bail if our caller is not a function object
            throw ThrownValue.makeError( Resources.getString(
                    50),base.getName());
        }

        long thisArg;
        ESObject that;

        // thisArg comes from base's first parameter, never from parms. Callers must already have
        // removed it from parms. Type codes 2 and 3 use the global object; other values are
        // converted to an object.
        switch (Value.getType(thisArg = base.getParm(0)))
        {
        case 2:
        case 3:
            that = object;
            break;

        default:
            that = Convert.toObject(thisArg);
            break;
        }

        return object.callFunction( function, that, parms, 0,
                                                parms.length);
    }


    /**
     * Function.prototype's methods.
     */
    @Override
    final void installMembers(GlobalObject object)
        throws ThrownValue
    {
        addHostFunction(new FunctionApplyFunction(this, Names.Function, Names.apply, 2, object));
        addHostFunction(new FunctionCallFunction(this, Names.Function, Names.call, 1, object));
        addHostFunction(new FunctionToStringFunction(this, Names.Function, Names.toString, 0,
                                                     object));
    }



    /**
     * The constructor for Function.
     */
    static final class FunctionConstructor extends Constructor
    {
        FunctionConstructor(GlobalObject object)
        {
            super( Names.Function,       // objName
                   object.functionPrototype,  // prototype
                   object);      // owner
        }


        @Override
        public final long run(GlobalObject object)
            throws ThrownValue
        {
            // We have a variable number of args, so process them.
            int i = 0, length = getNumParms();

            ESObjectCache cache = ESObjectCache.getInstance();
            StringBuffer s = cache.getStringBuffer(32);

            if (object.version == 120)
                // mimic js style
                s.append("function (");
            else
                s.append("function anonymous(");

            // append all but the last two parms, each followed by ','
            for (; i < (length - 2); i++)
            {
                s.append(Convert.toString(getParm(i)));
                s.append(',');
            }

            // The last parameter name gets no trailing comma. This runs only when at least two
            // arguments remain.
            if (i < (length - 1))
                s.append(Convert.toString(getParm(i++)));

            s.append(") {");

            // now append the last parm, allowing for degenerate case where
            // there is only one ( parm is actually the function body )
            if (i < length)
                s.append(Convert.toString(getParm(i)));

            s.append('}');

            String code = s.toString();
            cache.recycleStringBuffer(s);

            // The extra value 33554432 is added on top of object.compileFlags for this compile.
            net.rim.ecmascript.compiler.Compiler c =
                    new net.rim.ecmascript.compiler.Compiler(code, object.version,
                                      object.compileContext,
                                      object.compileFlags +
                                      33554432);
            ScopeChain ctx = new ScopeChain(null, object, object);
            ESFunction func;

            // With delayed compilation, compile is not called here, so no CompileError can be
            // thrown from this path.
            if (object.getAllowDelayedCompilation()) {
                func = new ESFunction(code, c, ctx, object);
            } else {
                try {
                    func = new ESFunction(c.compile().getFirstFunction(),
                                          ctx, object);

                    // Retain the compiled code
                    object.retainCompiledCode(c.getGlobalCompiledCode());

                } catch (CompileError e) {
                    throw ThrownValue.error(e.toString());
                }
            }

            return Value.makeObjectValue(func);
        }
    }
}
