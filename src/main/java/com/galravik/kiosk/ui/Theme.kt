/*
 * Defines the kiosk's fixed dark Material 3 palette and a theme wrapper that applies it,
 * repainting the window's status and navigation bars with the background colour and choosing light
 * bar icons.
 */
package com.galravik.kiosk.ui

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

val ZamuGold = Color(0xFFE8B02A)
val ZamuGoldDark = Color(0xFFB8891F)
val ZamuBackground = Color(0xFF1A1A1A)
val ZamuSurface = Color(0xFF2D2D2D)
val ZamuSurfaceVariant = Color(0xFF3D3D3D)

private val DarkColorScheme = darkColorScheme(
    primary = ZamuGold,
    onPrimary = Color.Black,
    primaryContainer = ZamuGoldDark,
    onPrimaryContainer = Color.White,

    secondary = ZamuGold,
    onSecondary = Color.Black,

    background = ZamuBackground,
    onBackground = Color.White,
    surface = ZamuSurface,
    onSurface = Color.White,
    surfaceVariant = ZamuSurfaceVariant,
    onSurfaceVariant = Color.White.copy(alpha = 0.7f),
)

@Composable
fun ZamuKioskTheme(
    darkTheme: Boolean = true, // Always use dark theme for Kiosk
    content: @Composable () -> Unit
) {
    val colorScheme = DarkColorScheme

    val view = LocalView.current
    // isInEditMode is true in the IDE layout preview, so skipping the window code there avoids
    // casting the preview context to Activity.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the bar colours are applied again
        // each time this recomposes.
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = colorScheme.background.toArgb()
            window.navigationBarColor = colorScheme.background.toArgb()
            // Setting both flags to false asks for light icons, which stay readable on the dark
            // bars.
            WindowCompat.getInsetsController(window, view).run {
                isAppearanceLightStatusBars = false
                isAppearanceLightNavigationBars = false
            }
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        content = content
    )
}
