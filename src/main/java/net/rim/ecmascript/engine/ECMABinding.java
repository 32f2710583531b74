package net.rim.ecmascript.engine;

/**
 * Marks a script object that stands for a Java object, so the Java object comes back when
 * the script object is handed to Java.
 */
public interface ECMABinding {
    /**
     * @return the Java object this script object stands for.
     */
    Object getBoundObject();
}
