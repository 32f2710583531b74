package net.rim.ecmascript.engine;

import java.util.Date;
import java.util.Hashtable;

import net.rim.device.api.script.ScriptEngine;
import net.rim.device.api.script.Scriptable;
import net.rim.device.api.script.ScriptableFunction;
import net.rim.device.api.util.StringTokenizer;
import net.rim.device.internal.util.Interruption;
import net.rim.ecmascript.compiler.CompileError;
import net.rim.ecmascript.compiler.Compiler;
import net.rim.ecmascript.runtime.CompiledScript;
import net.rim.ecmascript.runtime.ESArray;
import net.rim.ecmascript.runtime.ESDate;
import net.rim.ecmascript.runtime.ESFunction;
import net.rim.ecmascript.runtime.ESObject;
import net.rim.ecmascript.runtime.GlobalObject;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;
import net.rim.ecmascript.util.Misc;

/**
 * A BlackBerry implementation of the
 * {@link net.rim.device.api.script.ScriptEngine} interface for evaluating ECMAScript
 * statements and scripts (sometimes called <em>JavaScript</em>).
 */
public class ECMAScriptEngine implements ScriptEngine {
	/**
	 * The global namespace.
	 */
	private GlobalObject global;

	/**
	 * Binding wrappers.
	 */
	private Hashtable wrappers;

	/**
	 * Initializes this {@link net.rim.device.api.script.ScriptEngine}. Create
	 * has to be called before executeScript or addExtension are used.
	 */
	protected synchronized void create() {
		create(null);
	}

	/**
	 * Initializes this {@link net.rim.device.api.script.ScriptEngine}. Create
	 * has to be called before executeScript or addExtension are used.
	 * 
	 * @param global
	 *            The global object to use, if not null, otherwise a new global
	 *            object will be instantiated.
	 */
	protected synchronized void create(GlobalObject global) {
		if (this.global != null) {
			throw new IllegalStateException("Engine already initialized");
		}
		// Each create starts a new wrapper cache, so wrappers from before a destroy are never
		// reused.
		wrappers = new Hashtable();
		GlobalObject.disableLiveConnect();
		if (global == null) {
			global = GlobalObject.newInstance();
		} else {
			GlobalObject.newInstance(global);
		}
		this.global = global;
		this.global.setAllowDelayedCompilation(true);
		this.global.setCompilerFlags(getCompilerFlags());
	}

	/**
	 * Shutdowns this ECMAScriptEngine. Script execution is aborted and the
	 * engine is unusable after it has been destroyed unless create is called.
	 */
	protected synchronized void destroy() {
		// destroy without a matching create throws. Afterwards global and wrappers are null, so
		// create must be called before any method that uses them.
		if (global == null) {
			throw new IllegalStateException("Engine already destroyed");
		}
		global.stop();
		global.clearInstance();
		global = null;
		wrappers = null;
	}

	/**
	 * Provides access to the internal GlobalObject associated with this
	 * ScriptEngine.
	 * 
	 * @return The internal GlobalObject
	 */
	protected GlobalObject getGlobal() {
		return global;
	}

	/**
	 * Executed before execution of a host extension type. Does nothing by
	 * default; subclasses may override it.
	 */
	protected void enterExtension() {
	}

	/**
	 * Executed after execution of a host extension type. Does nothing by
	 * default; subclasses may override it.
	 */
	protected void leaveExtension() {
	}

	/**
	 * Returns the set of flags passed to the compiler.
	 * 
	 * @return A set of {@link net.rim.ecmascript.compiler.Compiler} flags.
	 */
	protected int getCompilerFlags() {
		// create installs this value on the global object, and compileScript also passes it to
		// compile.
		return 64;
	}

	/**
	 * Returns the string compiled into a runnable script.
	 * 
	 * @param script
	 *            The script to compile.
	 * @param sourceOffset
	 *            An offset into the source string
	 * @param whenToInterrupt
	 *            Only for debug versions: the interruption check interval; zero
	 *            to disable.
	 * @return The compiled input
	 * @throws CompileError
	 *             If the input is invalid
	 */
	protected Object compile(String script, int sourceOffset,
			int whenToInterrupt) throws CompileError {
		Compiler c = new Compiler(script, sourceOffset, System.err,
				whenToInterrupt);
		return c.compile();
	}

	/**
	 * Executes the ESFunction in the given context with the given arguments.
	 * 
	 * @param function
	 *            The EcmaScript function to call
	 * @param thisObject
	 *            The object to associate with the call (this)
	 * @param params
	 *            The function's arguments.
	 * @return The function's return value
	 * @throws ThrownValue
	 *             if the script throws an exception
	 */
	protected long callFunction(ESFunction function, ESObject thisObject,
			long[] params) throws ThrownValue {
		return global.callFunction(function, thisObject, params);
	}

	/**
	 * Executes the ESFunction in the given context with the given arguments as
	 * a constructor.
	 * 
	 * @param f
	 *            The ESFunction to call
	 * @param o
	 *            The object to associate with the call (this)
	 * @param args
	 *            The function's arguments.
	 * @return The function's return value
	 * @throws ThrownValue
	 *             if the script throws an exception
	 */
	protected long callConstructor(ESFunction f, ESObject o, long[] args)
			throws ThrownValue {
		return global.callConstructor(f, o, args);
	}

	/**
	 * Executes the given compiled script.
	 * 
	 * @param script
	 *            The script to execute
	 * @return The script's return value.
	 * @throws ThrownValue
	 *             if the script throws an exception
	 */
	protected long runScript(CompiledScript script) throws ThrownValue {
		return global.run(script);
	}

	/**
	 * Checks whether the given script is executable.
	 * 
	 * @param script
	 *            The script in question
	 * @return true if the script is not blank; false otherwise
	 */
	protected final boolean verifyScript(String script)
			throws IllegalArgumentException {
		// A null script throws, while whitespace-only text only returns false. The trimmed copy is
		// used for this test alone; callers compile the untrimmed text.
		if (script == null) {
			throw new IllegalArgumentException("Null script");
		}

		script = script.trim();
		if (script.length() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Converts from an encoded ESObject to its Java equivalent, if it is
	 * basically compatible (a String, Integer, etc)
	 * 
	 * @param theValue
	 *            The encoded object to convert
	 * @return A match for the object; may be null if no match can be found
	 */
	protected Object ecmaToJava(long theValue) {
		// Any type without a case here yields null. The Scriptable.UNDEFINED case keeps script
		// undefined distinct from null.
		switch (Value.getType(theValue)) {
		case 0:
			return new Integer(Value.getIntegerValue(theValue));
		case 4:
			return Value.getBooleanValue(theValue) ? Boolean.TRUE
					: Boolean.FALSE;
		// A single char value becomes a one-character String.
		case 8:
			return String.valueOf(Value.getCharValue(theValue));
		case 9:
			return new Double(Value.getDoubleValue(theValue));
		case 6:
			return esobjectToJava(Value.getObjectValue(theValue));
		case 5:
			return Value.getStringValue(theValue);
		case 7:
			return Value.getFragmentedStringValue(theValue).toString();
		case 2:
			return Scriptable.UNDEFINED;
		}
		return null;
	}

	/**
	 * Converts an ESObject to its Java equivalent.
	 * <p>
	 * If to is ECMABinding, value.getBoundObject() is returned. If to is an
	 * ESDate, a new Date object with the same time value is returned. If to is
	 * an ESFunction, an instance of HostFunctionWrapper is returned; for any
	 * other object type, an instance of ESObjectWrapper is returned that
	 * redirects requests of property values to the ESObject. Wrappers are
	 * cached and reused.
	 * 
	 * @param to
	 *            the object to convert
	 * @return the bound object, a wrapper encapsulating to, or a
	 *         higher-level Java equivalent; null if to is null.
	 */
	protected Object esobjectToJava(ESObject to) {
		// Bindings are unwrapped first, so Java objects handed to scripts come back as the same
		// objects.
		if (to instanceof ECMABinding) {
			return ((ECMABinding) to).getBoundObject();
		}
		if (to instanceof ESDate) {
			// Dates are not cached: each call builds a new Date, and the cast drops any fraction
			// of a millisecond.
			return new Date((long) ((ESDate) to).getValue());
		}
		if (to != null) {
			// Wrappers are cached per ESObject, so one script object always maps to one Java
			// wrapper. javaToESObject uses the same table for the reverse mapping.
			Object result = wrappers.get(to);
			if (result == null) {
				result = (to instanceof ESFunction) ? new HostFunctionWrapper(
						this, (ESFunction) to) : new ESObjectWrapper(this, to);
				wrappers.put(to, result);
			}
			return result;
		}
		return null;
	}

	/**
	 * Converts from an ESThrownValue to its Java equivalent.
	 * 
	 * @param tv
	 *            the thrown value to convert
	 * @return the equivalent of tv in the Java realm
	 */
	protected RuntimeException ecmaToJava(ThrownValue tv) {
		if (tv instanceof ExceptionWrapper) {
			return ((ExceptionWrapper) tv).getException();
		}
		// javaToEcma(Throwable) unwraps this back to the same ThrownValue, so script exceptions
		// round-trip through Java.
		return new ThrownValueWrapper(tv);
	}

	/**
	 * Converts from a Java object to an ESValue.
	 * 
	 * @param name
	 *            The name with which to associate the given object.
	 * @param object
	 *            The Java object to convert
	 * @return the object's ECMAScript equivalent
	 * @throws ThrownValue
	 *             If the conversion fails
	 */
	protected long javaToEcma(String name, Object object) throws ThrownValue {
		if (object == null) {
			return Value.NULL;
		}
		// Compared by identity, ahead of the type checks.
		if (object == Scriptable.UNDEFINED) {
			return Value.UNDEFINED;
		}
		if (object instanceof String) {
			return Value.makeStringValue((String) object);
		}
		if (object instanceof Integer) {
			return Value.makeIntegerValue(((Integer) object).intValue());
		}
		if (object instanceof Boolean) {
			return Value.makeBooleanValue(((Boolean) object).booleanValue());
		}
		if (object instanceof Double) {
			return Value.makeDoubleValue(((Double) object).doubleValue());
		}
		// Only reference arrays are converted here, recursively and under the same name, so nested
		// arrays become nested ESArrays. Primitive arrays such as int[] fall through to
		// javaToESObject.
		if (object instanceof Object[]) {
			Object[] array = (Object[]) object;
			int arrayLength = array.length;
			ESArray result = new ESArray();
			for (int i = 0; i < arrayLength; i++) {
				result.append(javaToEcma(name, array[i]));
			}
			return Value.makeObjectValue(result);
		}
		ESObject obj = javaToESObject(name, object);
		// An object nothing can convert becomes script null rather than an error.
		if (obj == null) {
			return Value.NULL;
		}
		return Value.makeObjectValue(obj);
	}

	/**
	 * Converts from a Java object to an ESObject.
	 * 
	 * @param name
	 *            The name with which to associate the given object.
	 * @param object
	 *            The Java object to convert
	 * @return the object's ECMAScript object equivalent
	 * @throws ThrownValue
	 *             If the conversion fails
	 */
	protected ESObject javaToESObject(String name, Object object)
			throws ThrownValue {
		if (object instanceof Scriptable) {
			Scriptable sobject = (Scriptable) object;
			ESObject result = (ESObject) wrappers.get(sobject);
			if (result == null) {
				if (sobject instanceof ScriptableFunction) {
					// A wrapper handed back from Java yields its original ESFunction, so the round
					// trip keeps identity.
					if (sobject instanceof HostFunctionWrapper) {
						result = ((HostFunctionWrapper) sobject)
								.getESFunction();
					} else {
						result = new HostFunctionBinding(this, name,
								(ScriptableFunction) sobject);
					}
				} else if (sobject instanceof ESObjectWrapper) {
					result = ((ESObjectWrapper) sobject).getESObject();
				} else {
					// The parent chain is converted recursively, without a name, to serve as the
					// prototype. A null parent means the plain object prototype.
					Scriptable parent = sobject.getParent();
					ESObject protoObject = (parent == null) ? global
							.getObjectPrototype() : javaToESObject(null,
							parent);
					result = new RedirectedObjectBinding(this, sobject,
							protoObject);
				}
				// Whatever the branch produced is cached under the Scriptable, so later
				// conversions reuse it.
				wrappers.put(sobject, result);
			}
			return result;
		}
		if (object instanceof java.util.Date) {
			// The reference set here is cleared in finally, even if ESDate construction throws.
			// Dates are not cached.
			global.setInstanceReference();
			try {
				return new ESDate(global, ((java.util.Date) object).getTime());
			} finally {
				global.clearInstanceReference();
			}
		}

		return javaToESObjectUnhandled(name, object);
	}

	/**
	 * Allows subclasses to covert Java objects not handled by the default
	 * implementation of javaToESObject.
	 * 
	 * @param name
	 *            The name to associate with the object
	 * @param object
	 *            The Java object to convert
	 * @return an ECMAScript object for the given object
	 * @throws ThrownValue
	 *             if the conversion fails
	 */
	protected ESObject javaToESObjectUnhandled(String name, Object object)
			throws ThrownValue {
		// Returning null makes javaToEcma hand script a null value.
		return null;
	}

	/**
	 * Converts from a Java Throwable to an ESThrownValue.
	 * 
	 * @param t
	 *            the Java Throwable to convert
	 * @return the equivalent of t in the ECMAScript realm
	 */
	protected ThrownValue javaToEcma(Throwable t) {
		if (t instanceof ThrownValueWrapper) {
			return ((ThrownValueWrapper) t).getThrownValue();
		}
		if (t instanceof ThrownValue) {
			return (ThrownValue) t;
		}
		// A ClassCastException from host code reaches script as a TypeError. Any other Throwable
		// is thrown as its toString() text.
		if (t instanceof ClassCastException) {
			return ThrownValue.typeError("Invalid type");
		}
		return new ThrownValue(Value.makeStringValue(t.toString()));
	}

	// From net.rim.device.api.script.ScriptEngine:

	/**
	 * @see net.rim.device.api.script.ScriptEngine#addExtension(String, Object)
	 */
	public void addExtension(String name, Object object) throws Exception {
		global.setInstanceReference();
		try {
			ESObject current = global;
			// With a dotted name such as "a.b.c", the loop walks or creates "a" and then "b" as
			// plain objects, starting at global, and "c" is added to "b". A missing step is
			// created, a step holding a non-object throws, and so does a read-only one. Objects
			// created before a failure stay in place.
			boolean resolving = name.indexOf('.') >= 0;
			if (resolving) {
				StringTokenizer st = new StringTokenizer(name, '.');
				while (true) {
					// walk or create the intermediate objects of a dotted name
					name = st.nextToken();
					if (!st.hasMoreTokens()) {
						break;
					}
					name = Misc.stringIntern(name);
					long obj = current.getField(name);
					if (obj == Value.UNDEFINED) {
						ESObject temp = new ESObject();
						if (!current.putField(name, Value
								.makeObjectValue(temp))) {
							throw new IllegalArgumentException(
									"Attempting to write "
											+ "to read-only property [" + name
											+ "] in chain");
						}
						current = temp;
					} else if (Value.getType(obj) != 6) {
						throw new IllegalArgumentException("Unable to find "
								+ "object [" + name + "] in chain");
					} else {
						current = Value.getObjectValue(obj);
					}
				}
			}
			// Only the last token is interned here; the loop interns the others.
			name = Misc.stringIntern(name);
			// The value is converted only after the chain is resolved. ScriptableFunction values
			// get a different field attribute from all other values.
			current.addField(name,
					((object instanceof ScriptableFunction) ? 2
							: 0), javaToEcma(name, object));
		} finally {
			// Cleared even when resolution or conversion throws.
			global.clearInstanceReference();
		}
	}

	/**
	 * @see net.rim.device.api.script.ScriptEngine#executeScript(
	 *      java.lang.String, java.lang.Object)
	 */
	public Object executeScript(String text, Object errorSourceContext)
			throws IllegalArgumentException, RuntimeException, Interruption {
		return executeCompiledScript(compileScript(text), errorSourceContext);
	}

	/**
	 * @see net.rim.device.api.script.ScriptEngine#executeCompiledScript(
	 *      java.lang.Object, java.lang.Object)
	 */
	public Object executeCompiledScript(Object script, Object errorSource)
			throws IllegalArgumentException, RuntimeException, Interruption {
		// compileScript returns null for blank text, so blank scripts evaluate to undefined.
		if (script == null) {
			return Scriptable.UNDEFINED;
		}
		if (script instanceof CompiledScript) {
			try {
				return ecmaToJava(runScript((CompiledScript) script));
			} catch (ThrownValue t) {
				throw ecmaToJava(t);
			} catch (Interruption in) {
				throw in;
			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalArgumentException(e.toString());
			}
		}
		// Only objects produced by compileScript are accepted.
		throw new IllegalArgumentException("Invalid compiled script object");
	}

	/**
	 * @see net.rim.device.api.script.ScriptEngine#compileScript(
	 *      java.lang.String)
	 */
	public Object compileScript(String text) throws IllegalArgumentException {
		// Blank text compiles to null rather than an error.
		if (!verifyScript(text)) {
			return null;
		}
		try {
			return compile(text, 0, getCompilerFlags());
		} catch (CompileError ce) {
			throw new IllegalArgumentException(ce.toString());
		}
	}
}
