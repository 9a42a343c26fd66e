/*
 * Wraps a storage-check code; isAvailable is true only for code 0.
 */
package com.lorbelix.pib.models;

/**
 * Result of a storage check: 0 = usable, 1 = less than 200 MB free, 2 = not mounted.
 */
public class StorageStatus {

    private final int code;

    public StorageStatus(int code) {
        this.code = code;
    }

    public boolean isAvailable() {
        return code == 0;
    }
}
