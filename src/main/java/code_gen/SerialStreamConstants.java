package code_gen;

/**
 * Constants of the Java serialization stream format, as java.io names them.
 */
public interface SerialStreamConstants extends java.io.ObjectStreamConstants {
}
