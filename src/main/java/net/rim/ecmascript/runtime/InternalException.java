package net.rim.ecmascript.runtime;

/**
 * An internal support exception
 */
@SuppressWarnings("serial")
final class InternalException extends Exception {

}
