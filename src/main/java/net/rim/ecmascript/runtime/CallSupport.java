package net.rim.ecmascript.runtime;

/**
 * Calls of script functions from built-ins.
 */
final class CallSupport {

    private CallSupport() {
    }

    /**
     * Calls one function again and again: setup gives the this object and the argument array,
     * which the caller may refill between calls to invoke; fini ends the use.
     */
    static final class Caller {

        private final ESFunction function;
        private final GlobalObject global;
        private ESObject thisObject;
        private long[] args;

        Caller(ESFunction function, GlobalObject global) {
            this.function = function;
            this.global = global;
        }

        /**
         * @param context the context of the calling HostFunction, may be null
         */
        void setup(ESObject thisObject, long[] args, Object context) {
            this.thisObject = thisObject;
            this.args = args;
        }

        long invoke() throws ThrownValue {
            return global.callFunction(function, thisObject, args);
        }

        void fini() {
            thisObject = null;
            args = null;
        }
    }
}
