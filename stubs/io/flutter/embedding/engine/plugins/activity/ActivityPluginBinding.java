// Stand-in for the Flutter engine's activity binding: hands the host activity to a plugin.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
  Activity getActivity();
}
