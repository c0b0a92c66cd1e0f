/*
 * Single-method callback for a back action; each implementer decides what onbackForward does.
 */
package com.cynedor.app.main.vin.entity;

public interface FragmentBackListener {
    void onbackForward();
}
