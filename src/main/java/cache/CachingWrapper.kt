/*
 * Wraps a delegate object of any type and exposes it unchanged.
 */
package cache

class CachingWrapper(val delegate: Any)
