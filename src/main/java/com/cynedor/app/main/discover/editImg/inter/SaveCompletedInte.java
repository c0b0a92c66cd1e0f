/*
 * Single-method callback passed to ImageEditInte.appleEdit to report that saving finished.
 */
package com.cynedor.app.main.discover.editImg.inter;

public interface SaveCompletedInte {
     void completed();
}
