package net.rim.ecmascript.util;

import net.rim.ecmascript.resources.J2SEResources;

/**
 * The message texts, by the numbers of resources.J2SEConstants.
 */
public final class Resources {

    private Resources() {
    }

    public static String getString(int id) {
        return J2SEResources.resources[id];
    }
}
