// Stand-in for the APICloud engine's app description (the engine is a host, not served).
package com.uzmap.pkg.uzcore.uzmodule;

public class AppInfo {
}
