// Stand-in for the APICloud engine's resource lookup (the engine is a host, not served): resolves
// a resource name in the app's resources, com.uzmap.pkg.R; 0 when there is none.
package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.R;

public final class UZResourcesIDFinder {
    private UZResourcesIDFinder() {
    }

    public static int getResLayoutID(String name) {
        return find(R.layout.class, name);
    }

    public static int getResIdID(String name) {
        return find(R.id.class, name);
    }

    private static int find(Class<?> type, String name) {
        try {
            return type.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }
}
