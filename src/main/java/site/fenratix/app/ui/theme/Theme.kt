/*
 * Sets up the app's Material 3 theme from a shared palette, two gradient brushes, light and dark
 * color schemes, default typography and a rounded-corner shape scale. FenratixTheme chooses a
 * scheme and hands it, with the typography and shapes, to MaterialTheme, which supplies them to
 * the content it wraps. The palette and brushes are public so screens can use them directly. The
 * schemes, typography and shapes are private and reach callers only through MaterialTheme.
 */
package site.fenratix.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// 상태색(성공/경고/오류) 포함 팔레트
val Primary      = Color(0xFF2563EB)   // 메인 블루
val Cyan         = Color(0xFF0EA5E9)   // 시안
val BlueDeep     = Color(0xFF1D4ED8)   // 딥 블루
val Purple       = Color(0xFF7C3AED)   // 보라
val PurpleLight  = Color(0xFF8B5CF6)   // 밝은 보라
val Pink         = Color(0xFFEC4899)   // 핑크
val LightBackground = Color(0xFFF8FAFC)// 밝은 배경
val DarkBackground  = Color(0xFF081120)// 다크 배경
val TextPrimary  = Color(0xFF0F172A)   // 본문 텍스트
val TextSecondary = Color(0xFF475569)  // 보조 텍스트
val White        = Color(0xFFFFFFFF)
/**
 * Success and Warning appear in neither color scheme, so code must reference these values
 * directly.
 */
val Success      = Color(0xFF10B981)   // 성공
val Warning      = Color(0xFFF59E0B)   // 경고
val Error        = Color(0xFFEF4444)   // 오류

// 헤더/강조용 그라디언트 (블루 → 보라 → 핑크)
val FenratixPrimaryGradient = Brush.linearGradient(
    listOf(Primary, Purple, Pink),
    start = androidx.compose.ui.geometry.Offset.Zero,
    end = androidx.compose.ui.geometry.Offset(1000f, 1000f)
)

// 텍스트용 수평 그라디언트 (시안 → 블루 → 보라 → 핑크)
val FenratixTextGradient = Brush.horizontalGradient(
    listOf(Cyan, Primary, Purple, Pink)
)

/**
 * Roles not set here keep lightColorScheme's defaults. surfaceVariant uses a literal outside the
 * palette.
 */
private val LightColors = lightColorScheme(
    primary = Primary,
    onPrimary = White,
    secondary = Purple,
    tertiary = Pink,
    background = LightBackground,
    onBackground = TextPrimary,
    surface = White,
    onSurface = TextPrimary,
    surfaceVariant = Color(0xFFEFF4FB),
    onSurfaceVariant = TextSecondary,
    error = Error,
    onError = White
)

/**
 * Uses a lighter blue for primary and PurpleLight for secondary, and puts LightBackground text on
 * the dark background and surfaces. Error and onError match the light scheme.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF3B82F6),
    onPrimary = White,
    secondary = PurpleLight,
    tertiary = Pink,
    background = DarkBackground,
    onBackground = LightBackground,
    surface = Color(0xFF101B2E),
    onSurface = LightBackground,
    surfaceVariant = Color(0xFF18263D),
    onSurfaceVariant = Color(0xFFCBD5E1),
    error = Error,
    onError = White
)

// 기본 타이포그래피
private val FenratixTypography = Typography()

// 공통 둥근 모서리
private val FenratixShapes = Shapes(
    extraSmall = RoundedCornerShape(10.dp),
    small = RoundedCornerShape(14.dp),
    medium = RoundedCornerShape(18.dp),
    large = RoundedCornerShape(22.dp),
    extraLarge = RoundedCornerShape(28.dp)
)

@Composable
fun FenratixTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // With no darkTheme argument, the system dark mode setting picks DarkColors. Passing the flag
    // explicitly forces one scheme.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = FenratixTypography,
        shapes = FenratixShapes,
        content = content
    )
}
