/*
 * Single-method callback that gives an implementer a province name string.
 */
package com.cynedor.app.main.vin.entity;

public interface AbstractDialogOperate {
    void executePrivinceName(String privinceName);
}
