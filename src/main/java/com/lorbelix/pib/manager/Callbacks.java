/*
 * Declares the one-method callback through which loaders hand back results.
 */
package com.lorbelix.pib.manager;

public class Callbacks {


    public interface ResultCallback {
        public void onResult(Object object);
    }

}
