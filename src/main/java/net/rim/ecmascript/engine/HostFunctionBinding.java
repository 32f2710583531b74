package net.rim.ecmascript.engine;

import java.util.Vector;

import net.rim.device.api.script.ScriptableFunction;
import net.rim.ecmascript.runtime.ESObject;
import net.rim.ecmascript.runtime.GlobalObject;
import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;

/**
 * Redirects calls to a Java ScriptableFunction.
 */
public class HostFunctionBinding extends HostFunction implements ECMABinding {
	/**
	 * The Java function to which calls are redirected.
	 */
	private ScriptableFunction function;

	/**
	 * The ECMAScript engine context.
	 */
	private ECMAScriptEngine engine;

	/**
	 * Empty String helper.
	 */
	private static String EMPTY = "";

	/**
	 * Creates a new HostFunctionBinding that redirects calls to
	 * <i>function</i>.
	 * 
	 * @param engine
	 *            The ECMAScript engine context
	 * @param theName
	 *            The function name
	 * @param function
	 *            The object to which to redirect calls
	 */
	public HostFunctionBinding(ECMAScriptEngine engine, String theName,
			ScriptableFunction function) {
		// A null name becomes the empty string.
		super(EMPTY, (theName == null) ? EMPTY : theName);
		this.engine = engine;
		this.function = function;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see net.rim.ecmascript.engine.ECMABinding#getBoundObject()
	 */
	public Object getBoundObject() {
		return function;
	}

	/**
	 * Converts the parameters of this call to Java equivalents and calls
	 * function, as a constructor if this function was called as one. The
	 * result is converted back to an ECMAScript value.
	 */
	public long run(GlobalObject globalObject) throws ThrownValue {
		// Arguments are converted before enterExtension, so a conversion failure skips both
		// extension hooks.
		int numParms = getNumParms();
		Object[] params = new Object[numParms];
		for (int i = 0; i < numParms; i++) {
			params[i] = engine.ecmaToJava(getParm(i));
		}
		Object result, thisObject = getThis();
		// Only a binding passes its bound Java object as this. Any other receiver is passed as
		// null.
		if (thisObject instanceof ECMABinding) {
			thisObject = ((ECMABinding) thisObject).getBoundObject();
		} else {
			thisObject = null;
		}
		try {
			// Because enterExtension runs inside the try, leaveExtension runs even if it throws.
			engine.enterExtension();
			if (calledAsConstructor()) {
				result = function.construct(thisObject, params);
			} else {
				result = function.invoke(thisObject, params);
			}
			// Converting the result also happens inside the try, so its failures reach script as
			// thrown values too.
			return engine.javaToEcma(null, result);
		} catch (Exception e) {
			throw engine.javaToEcma(e);
		} catch (Throwable t) {
			throw engine.javaToEcma(t);
		} finally {
			engine.leaveExtension();
		}
	}

	/**
	 * Returns a (bogus) source code implementation that is redirected to a Java
	 * function.
	 * 
	 * @return the bogus source
	 */
	public String getSource() {
		// For a function named foo this gives "function foo() { [injected function] }\n". An
		// unnamed one gives "function () { [injected function] }\n".
		return "function " + getName() + "() { [injected function] }\n";
	}

	/**
	 * @see net.rim.ecmascript.engine.RedirectedObjectBinding#requestFieldValue(
	 *      java.lang.String)
	 */
	public long requestFieldValue(String field) throws ThrownValue {
		// Property and element access on the function object goes through
		// RedirectedObjectBinding's static helpers, with the Java function as target.
		return RedirectedObjectBinding.getScriptableField(engine, function, field);
	}

	/**
	 * @see net.rim.ecmascript.engine.RedirectedObjectBinding#notifyFieldChanged(
	 *      java.lang.String, long)
	 */
	public boolean notifyFieldChanged(String field, long value)
			throws ThrownValue {
		return RedirectedObjectBinding.putScriptableField(engine, function, field, value);
	}

	/**
	 * @see net.rim.ecmascript.engine.RedirectedObjectBinding#requestElementValue(
	 *      long)
	 */
	public long requestElementValue(long index) throws ThrownValue {
		return RedirectedObjectBinding.getScriptableElement(engine, function, index);
	}

	/**
	 * @see net.rim.ecmascript.engine.RedirectedObjectBinding#notifyElementChanged(
	 *      long, long)
	 */
	public boolean notifyElementChanged(long index, long value)
			throws ThrownValue {
		return RedirectedObjectBinding.putScriptableElement(engine, function, index, value);
	}

	/**
	 * @see net.rim.ecmascript.runtime.ESObject#enumerate(java.util.Vector,
	 *      boolean)
	 */
	public void enumerate(Vector result, boolean includePrototypeChain) {
		// The script-side fields are listed first, then the names added for the Java function.
		super.enumerate(result, includePrototypeChain);
		RedirectedObjectBinding.enumerateScriptableFields(function, result);
	}
}
