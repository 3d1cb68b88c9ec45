/*
 * Keeps one named setting as a raw byte array in a LitePal table and offers typed views over those
 * same bytes. Strings use the platform default charset, integers are four big-endian bytes via
 * ByteConverter, and booleans are stored as integers. Each typed setter overwrites value, so a
 * reader must use the getter that matches the setter used to write.
 */
package com.mivolor.etoolc.db;

import com.mivolor.etoolc.db.bytes.ByteConverter;

import java.util.Arrays;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class  StoreKeyValueModel extends LitePalSupport {

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "StoreKeyValueModel(key=" + getKey() + ", value=" + Arrays.toString(getValue()) + ")";
    }

    @Column(unique = true)
    private String key;
    private byte[] value;

    public String getKey() {
        return this.key;
    }

    public byte[] getValue() {
        return this.value;
    }

    public StoreKeyValueModel() {
    }

    public StoreKeyValueModel(String key) {
        this.key = key;
    }

    public String getString() {
        if (value != null) {
            return new String(value);
        }
        return null;
    }

    public void setString(String string) {
        this.value = string.getBytes();
    }

    /**
     * Reads only the first four bytes, so an array shorter than four throws
     * ArrayIndexOutOfBoundsException; a short string written by setString is one such case.
     */
    public Integer getInteger() {
        if (value != null) {
            return ByteConverter.toInt(value);
        }
        return null;
    }

    /**
     * The argument is unboxed, so passing null throws NullPointerException.
     */
    public void setInteger(Integer integer) {
        this.value = ByteConverter.toBytes(integer);
    }

    // true is stored as 0, false as 1
    public void setBoolean(boolean aBoolean) {
        this.setInteger(aBoolean ? 0 : 1);
    }

    /**
     * getInteger is unboxed here, so when no value is stored this throws NullPointerException
     * rather than returning false.
     */
    public boolean getBoolean() {
        return this.getInteger() == 0;
    }
}
