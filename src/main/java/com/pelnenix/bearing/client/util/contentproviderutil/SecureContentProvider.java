package com.pelnenix.bearing.client.util.contentproviderutil;

import android.content.ContentProvider;

import com.pelnenix.util.CCLogger;

/**
 * A ContentProvider that serves this app's own package alone.
 */
public abstract class SecureContentProvider extends ContentProvider {

    /**
     * True when the caller is this app's own package. Any other caller is logged, naming TAG and
     * functionName, and refused.
     */
    public boolean verifyPackageIsAllowed(String callingPackage, String TAG, String functionName) {
        if (getContext() != null && getContext().getPackageName().equals(callingPackage)) {
            return true;
        }
        CCLogger.warn(getClass(), functionName, TAG + " refused package " + callingPackage);
        return false;
    }
}
