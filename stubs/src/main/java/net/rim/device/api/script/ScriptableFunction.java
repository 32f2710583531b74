// Stand-in for the device platform API (net.rim.device.api.script.ScriptableFunction):
// only the members this project calls.
package net.rim.device.api.script;

/**
 * A Java object that scripts call as a function or construct with <code>new</code>.
 */
public class ScriptableFunction extends Scriptable {
    public Object invoke(Object thisObj, Object[] args) throws Exception {
        return UNDEFINED;
    }

    public Object construct(Object thisObj, Object[] args) throws Exception {
        return invoke(thisObj, args);
    }
}
