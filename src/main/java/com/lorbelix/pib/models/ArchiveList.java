package com.lorbelix.pib.models;

/**
 * Marker type: FeedRequest picks its parser by this class; the parsed result is a Stories.
 */
public class ArchiveList extends BusinessObject {
}
