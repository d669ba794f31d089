/*
 * Empty interface that declares no methods; implementing it only adds a type.
 */
package app.marker;

public interface Marker {
}
