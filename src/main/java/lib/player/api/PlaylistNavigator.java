/*
 * Returns playlist tracks by sequence type and reports whether neighbouring tracks exist, and the
 * playlist size.
 */
package lib.player.api;

import lib.player.constants.Constants;
import lib.player.models.PlayerTrack;

public interface PlaylistNavigator {
    PlayerTrack getTrack(Constants.PlaySequenceType type);
    boolean hasPrevious();
    boolean hasNext();
    boolean hasSecondary();
    int getPlaylistSize();
}
