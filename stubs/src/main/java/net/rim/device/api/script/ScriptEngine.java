// Stand-in for the device platform API (net.rim.device.api.script.ScriptEngine):
// only the members this project calls.
package net.rim.device.api.script;

/**
 * A script engine a host program drives: extensions in, scripts run, values out.
 */
public interface ScriptEngine {
    void addExtension(String name, Object value) throws Exception;

    Object executeScript(String text, Object errorSourceContext);

    Object executeCompiledScript(Object script, Object errorSource);

    Object compileScript(String text) throws IllegalArgumentException;
}
