/*
 * Loads the PapoC native library and exposes its getConfig lookup.
 */
package com.mellero.android.ppay;

public class Config {
    static {
        try
        {
            System.loadLibrary("PapoC");
        }catch(Exception e)
        {

        }
    }

    public native String getConfig(Object context, int id);

}
