/*
 * Marker interface with no methods for implementers to provide.
 */
package lib.player.api;

public interface PlayerMarker {
}
