package site.fenratix.app.ui

import android.content.Context

/** Version name of this app from the package manager. Falls back to a default. */
fun appVersionName(context: Context): String = runCatching {
    // A null versionName and a failed lookup both fall back to the default.
    context.packageManager.getPackageInfo(context.packageName, 0).versionName
}.getOrNull() ?: "1.0.0"
