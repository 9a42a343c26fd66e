/*
 * Holds the ministries parsed from the releases page. Each Ministry pairs a value, which serves as
 * its id, with a title returned by getName and by toString.
 */
package com.lorbelix.pib.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The ministries listed on the releases page, for the ministry chooser.
 */
public class Ministries extends BusinessObject {

    /**
     * Starts empty, so getMinistries does not return null unless setMinistries was given null.
     */
    private ArrayList<Ministry> ministries = new ArrayList<>();

    public ArrayList<Ministry> getMinistries() {
        return ministries;
    }

    public void setMinistries(ArrayList<Ministry> ministries) {
        this.ministries = ministries;
    }

    public static class Ministry implements Serializable {
        private String value;
        private String title;

        public void setValue(String value) {
            this.value = value;
        }

        public String getId() {
            // The value field doubles as the id.
            return value;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getName() {
            return title;
        }

        /**
         * The chooser's ArrayAdapter shows this.
         */
        @Override
        public String toString() {
            return title;
        }
    }
}
