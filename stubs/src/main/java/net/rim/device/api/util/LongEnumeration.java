// Stand-in for the device platform API (net.rim.device.api.util.LongEnumeration):
// only the members this project calls.
package net.rim.device.api.util;

/**
 * An enumeration of long values.
 */
public interface LongEnumeration {
    boolean hasMoreElements();

    long nextElement();
}
