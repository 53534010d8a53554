/*
 * Has a single method, so a lambda can supply the conversion.
 */
package mediautil;

/** Turns a position read from a stream into another value, such as a byte offset. */
public interface TimestampConverter {
    long convert(long position);
}
