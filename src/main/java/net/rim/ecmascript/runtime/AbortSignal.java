/*
 * A checked exception with no fields or methods, so only its type carries meaning when it is
 * thrown and caught.
 */
package net.rim.ecmascript.runtime;

final class AbortSignal extends Exception
{
}
