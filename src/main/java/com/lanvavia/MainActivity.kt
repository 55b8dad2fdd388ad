/*
 * Hosts the Flutter app in an Android activity, adding nothing to FlutterActivity's behavior.
 */
package com.lanvavia

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {

}
