package com.elrolix.guard.sdk.factory;

import com.elrolix.guard.sdk.ad.PushSourceAdapter;

/** Makes the guard's handlers by class name. */
public class PushSourceFactory {
    /**
     * A new handler of class `pkgName + className` (`pkgName` ends in "."). Throws when there is no
     * such class or it is no PushSourceAdapter.
     */
    public static PushSourceAdapter create(String pkgName, String className) throws ReflectiveOperationException {
        // The class needs an accessible no-argument constructor; every call makes a fresh handler.
        return Class.forName(pkgName + className).asSubclass(PushSourceAdapter.class)
                .getDeclaredConstructor().newInstance();
    }
}
