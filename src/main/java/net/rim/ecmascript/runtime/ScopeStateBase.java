package net.rim.ecmascript.runtime;

/**
 * Base of the scope state: updateScope is told each time the scope depth changes.
 */
class ScopeStateBase {

    void updateScope() {
    }
}
