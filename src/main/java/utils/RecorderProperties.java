package utils;

/**
 * Marks a class that holds the properties of the recording session.
 */
public interface RecorderProperties {
}
