package lib.player.constants;

/**
 * Holds the enums that are used by the application.
 */
public class Constants {

    /**
     * Denotes the sequence of the track that needs to be played.
     */
    public enum PlaySequenceType {
        /**
         * Adding or reordering entries changes ordinal() values and any switch over them.
         */
        CURRENT,
        NEXT,
        PREV,
        SECONDARY_NEXT
    }

    public enum ErrorType{
        NETWORK_ERROR, PLAYER_ERROR, JSON_ERROR, TEMPORARY_NETWORK_ERROR, OTHER, PERMISSION_DENIED
    }
}
