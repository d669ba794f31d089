/*
 * Marker type for whistle-detection receivers; it declares no methods.
 */
package app.whistle;

public interface WhistleListener {
}
