package com.lorbelix.pib.models;

/**
 * The key initiatives read from the bundled raw JSON.
 */
public class Initiatives extends Stories {
}
