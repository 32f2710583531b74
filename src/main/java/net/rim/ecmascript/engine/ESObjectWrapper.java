/*
 * Lets Java code work with a script object through the Scriptable interface: each field or element
 * call goes straight to the wrapped ESObject, with the engine converting values in both
 * directions. The parent is the object's prototype, converted to Java the same way.
 */
package net.rim.ecmascript.engine;

import java.util.Vector;

import net.rim.device.api.script.Scriptable;
import net.rim.ecmascript.runtime.ESObject;
import net.rim.ecmascript.runtime.Value;
import net.rim.ecmascript.util.Misc;

/**
 * What Java gets for a script object: field and element requests are redirected to the
 * object, converting values both ways through the engine.
 */
public class ESObjectWrapper extends Scriptable {
    private final ECMAScriptEngine engine;
    private final ESObject object;

    public ESObjectWrapper(ECMAScriptEngine engine, ESObject object) {
        this.engine = engine;
        this.object = object;
    }

    /**
     * @return the script object this wrapper stands for.
     */
    ESObject getESObject() {
        return object;
    }

    @Override
    public Scriptable getParent() {
        Object parent = engine.esobjectToJava(object.getPrototype());
        // Any prototype that does not convert to a Scriptable, null included, gives no parent.
        return parent instanceof Scriptable ? (Scriptable) parent : null;
    }

    @Override
    public void enumerateFields(Vector fields) {
        // Passing false leaves the prototype chain's names out.
        object.enumerate(fields, false);
    }

    @Override
    public Object getField(String name) throws Exception {
        return engine.ecmaToJava(object.getField(Misc.stringIntern(name)));
    }

    @Override
    public boolean putField(String name, Object value) throws Exception {
        // The field name goes to javaToEcma along with the value, while element writes pass null
        // instead.
        return object.putField(Misc.stringIntern(name), engine.javaToEcma(name, value));
    }

    @Override
    public int getElementCount() {
        return (int) object.getArrayLength();
    }

    @Override
    public Object getElement(int index) throws Exception {
        // The int index is made into a script integer value before it reaches the object.
        return engine.ecmaToJava(object.getElement(Value.makeIntegerValue(index)));
    }

    @Override
    public boolean putElement(int index, Object value) throws Exception {
        return object.putElement(Value.makeIntegerValue(index), engine.javaToEcma(null, value));
    }
}
