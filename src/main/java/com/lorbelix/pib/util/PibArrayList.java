/*
 * An ArrayList that refuses to add a story whose id is already present, ignoring case; all other
 * elements behave as in a plain ArrayList.
 */
package com.lorbelix.pib.util;

import com.lorbelix.pib.models.Stories;

import java.util.ArrayList;

public class PibArrayList<E> extends ArrayList<E> {

    @Override
    public boolean contains(Object object) {
        boolean found = false;

        if (object instanceof Stories.Story) {

            for (int i = 0; i < size(); i++) {
                // Linear scan, so each story add costs O(n). Only stored stories are compared.
                if (get(i) instanceof Stories.Story && ((Stories.Story) get(i)).getId().equalsIgnoreCase(((Stories.Story) object).getId())) {
                    return true;
                }
            }
        } else {
            found = super.contains(object);
        }

        return found;

    }

    @Override
    public boolean add(E object) {
        if (object instanceof Stories.Story) {
            // A duplicate story is not stored, and add returns false.
            if (this.contains(object) == false) {
                return super.add(object);
            } else
                return false;
        } else
            return super.add(object);


    }
}
