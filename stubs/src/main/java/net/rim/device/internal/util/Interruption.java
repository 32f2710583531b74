// Stand-in for the device platform API (net.rim.device.internal.util.Interruption):
// only the members this project calls.
package net.rim.device.internal.util;

/**
 * Thrown when running code is stopped from outside.
 */
public class Interruption extends RuntimeException {
    public Interruption() {
        super();
    }
}
