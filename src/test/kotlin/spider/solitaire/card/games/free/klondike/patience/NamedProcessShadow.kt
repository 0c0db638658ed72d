package spider.solitaire.card.games.free.klondike.patience

import android.app.Application
import android.os.Process
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowProcess

/**
 * A device names the app's main process after the package; Robolectric leaves it unnamed, and GuruApp
 * would then take the test for another process. This names it as the bound application's process.
 */
@Implements(Process::class)
class NamedProcessShadow : ShadowProcess() {
    companion object {
        /**
         * Static in a companion object, because Process.myProcessName is a static method.
         */
        @JvmStatic
        @Implementation(methodName = "myProcessName")
        fun boundProcessName(): String? = Application.getProcessName()
    }
}
