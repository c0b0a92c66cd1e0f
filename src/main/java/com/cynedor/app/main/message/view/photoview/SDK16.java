package com.cynedor.app.main.message.view.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * 
 * SDK16 provides access to SDK Jelly Bean APIs that must be referenced from 
 * classes that will not be loaded on previous versions of the SDK - all methods 
 * within this class must be guarded by ensuring that the caller is running at 
 * minimum API level 16
 *
 */

@TargetApi( Build.VERSION_CODES.JELLY_BEAN )
public class SDK16 {

    /**
     * postOnAnimation runs r once on the view's next animation frame instead of posting it
     * immediately.
     */
    public static void postOnAnimation( View view, Runnable r ) {
        view.postOnAnimation( r );
    }

}
