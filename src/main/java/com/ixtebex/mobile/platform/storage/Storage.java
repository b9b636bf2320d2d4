/*
 * Key-addressed byte storage: check existence, read whole contents, overwrite contents.
 */
package com.ixtebex.mobile.platform.storage;

public interface Storage {

    public boolean exists(String key);

    public byte[] read(String key);

    public void write(String key, byte[] data);
}
