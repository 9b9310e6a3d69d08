/*
 * Lines delivered either as records or as plain strings, with isRecord and isString saying which
 * accessor applies.
 */
package com.dortaria.mobile;

public interface Lines {
    public boolean isRecord();

    public boolean isString();

    public Record[] records();

    public String[] lines();
}
