/*
 * Gives Flutter one platform view per create call: a new, empty FrameLayout paired with the
 * factory's ad type. The view returns that container as its content and empties it again on
 * dispose.
 */
package platformview

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/** Creates the ad container views; the type is 0 banner, 1 draw, 2 native, 3 splash, 4 unified. */
class AdViewFactory(
    messenger: BinaryMessenger,
    codec: StandardMessageCodec,
    val type: Int
) : PlatformViewFactory(codec) {
    /**
     * A fresh container for each call means no two views share children.
     */
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
        AdPlatformView(FrameLayout(context), type)

    class AdPlatformView(
        private val container: FrameLayout,
        val type: Int
    ) : PlatformView {
        override fun getView(): View = container

        // Clears the children added while the view was shown; the container object itself stays.
        override fun dispose() {
            container.removeAllViews()
        }
    }
}
