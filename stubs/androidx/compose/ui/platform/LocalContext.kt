// Stand-in for androidx.compose.ui.platform.LocalContext, a part of Compose for Android that
// Compose for desktop lacks: the Context that the composition runs in.
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }
