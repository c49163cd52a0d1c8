// Stand-in for androidx.activity.ComponentActivity, which only Google's repository serves:
// an Activity that keeps the Compose content that setContent gives it, for a host to show.
package androidx.activity

import android.app.Activity
import androidx.compose.runtime.Composable

open class ComponentActivity : Activity() {
    var content: (@Composable () -> Unit)? = null
}
