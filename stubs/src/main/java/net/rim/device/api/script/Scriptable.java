// Stand-in for the device platform API (net.rim.device.api.script.Scriptable):
// only the members this project calls.
package net.rim.device.api.script;

import java.util.Vector;

/**
 * A Java object whose fields and elements a script reads and writes.
 * The defaults describe an object with no fields, no elements and no parent.
 */
public abstract class Scriptable {
    /** What a script's <code>undefined</code> is on the Java side. */
    public static final Object UNDEFINED = new Object() {
        @Override
        public String toString() {
            return "undefined";
        }
    };

    public Object getField(String name) throws Exception {
        return UNDEFINED;
    }

    public boolean putField(String name, Object value) throws Exception {
        return false;
    }

    public Object getElement(int index) throws Exception {
        return UNDEFINED;
    }

    public boolean putElement(int index, Object value) throws Exception {
        return false;
    }

    public int getElementCount() {
        return 0;
    }

    public void enumerateFields(Vector fields) {
    }

    public Scriptable getParent() {
        return null;
    }
}
