/*
 * Builds the side drawer's contents in Compose: a header card, one row per entry of
 * DrawerMenu.destinations, a Premium card and a text footer. DrawerContent walks the destination
 * list and turns each entry into a DrawerItem. An entry is selected when its route matches
 * currentRoute, and an entry without a route calls onShare. Each DrawerItem passes selection,
 * press state and isDarkSurface() to drawerItemVisuals. It then animates the results and uses a
 * 0-to-1 accent progress to blend colours and cross-fade its icon tile. The header, the Premium
 * card and the items all call isDarkSurface to choose their shadow and gradient strengths.
 */
package site.fenratix.app.ui

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Help
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import site.fenratix.app.R
import site.fenratix.app.ui.components.FenratixWordmarkLogo
import site.fenratix.app.ui.theme.BlueDeep
import site.fenratix.app.ui.theme.Pink
import site.fenratix.app.ui.theme.Purple

/**
 * Contenu du drawer latéral : en-tête (logo + tagline), menu principal, carte
 * Premium puis bloc d'infos. Une entrée de menu sans route ne navigue pas :
 * elle déclenche `onShare`. Rendu custom plutôt que `NavigationDrawerItem`
 * Material (icône 22 dp).
 */
@Composable
fun DrawerContent(currentRoute: String?, onNavigate: (String) -> Unit, onShare: () -> Unit) {
  // Read once in composition because appVersionName needs a Context for the footer's version line.
  val context = LocalContext.current
  // Scrolling lets a long menu on a short screen move instead of being cut off. Horizontal padding
  // is zero because each child adds its own side margin.
  Column(
    modifier =
      Modifier.fillMaxWidth()
        .verticalScroll(rememberScrollState())
        .padding(horizontal = 0.dp, vertical = 12.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    DrawerHeader()
    Spacer(Modifier.height(10.dp))
    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
    Spacer(Modifier.height(6.dp))

    DrawerMenu.destinations.forEachIndexed { index, destination ->
      // Séparation discrète juste avant la septième entrée du menu.
      if (index == DrawerMenu.SECOND_GROUP_START_INDEX) {
        Spacer(Modifier.height(2.dp))
        HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
        Spacer(Modifier.height(2.dp))
      }
      // Copied into a local so the same value is both null-checked and captured by the click
      // lambda. The null check keeps a route-less entry from being highlighted: with route = null
      // and currentRoute = null, a bare equality would be true.
      val route = destination.route
      DrawerItem(
        icon = imageVector(destination.icon),
        label = stringResource(destination.labelRes),
        selected = route != null && route == currentRoute,
        onClick = {
          if (route != null) onNavigate(route) else onShare()
        },
      )
    }

    // Incitation Premium juste après le menu : carte avec ombre douce et fond
    // gradient, alignée sur les items du menu.
    Spacer(Modifier.height(12.dp))
    // Goes straight to the literal "premium" route instead of using a menu entry, so this card
    // never gets a selected state.
    PremiumDrawerCard(onClick = { onNavigate("premium") })
    Spacer(Modifier.height(16.dp))
    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)

    // Pied du drawer : version, tagline, marque, puis « Bientôt sur Google Play ».
    Column(
      modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // drawer_version is formatted with the app version name as its argument.
      Text(
        text = stringResource(R.string.drawer_version, appVersionName(context)),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
      )
      Spacer(Modifier.height(2.dp))
      Text(
        text = stringResource(R.string.tagline),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
      )
      Spacer(Modifier.height(2.dp))
      Text(
        text = stringResource(R.string.footer_brand),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
      )
      // A wider gap than the 2 dp above sets the last line apart from the version, tagline and
      // brand lines.
      Spacer(Modifier.height(8.dp))
      Text(
        text = stringResource(R.string.nav_play_soon),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
      )
    }
  }
}

/**
 * Header du drawer : carte avec ombre douce, fond surface recouvert d'un
 * gradient de marque translucide, logo + baseline. Ni filet ni bordure.
 */
@Composable
private fun DrawerHeader() {
  // Decides the shadow alpha and the gradient alpha below, so the header stays visible on both
  // dark and light themes.
  val darkSurface = isDarkSurface()
  val shape = RoundedCornerShape(DrawerVisualSpec.HEADER_CORNER_RADIUS_DP.dp)
  val shadowColor =
    MaterialTheme.colorScheme.onSurface.copy(
      alpha =
        if (darkSurface) DrawerVisualSpec.HEADER_SHADOW_ALPHA_DARK
        else DrawerVisualSpec.HEADER_SHADOW_ALPHA_LIGHT
    )
  // Gradient de marque plus marqué sur surface sombre, discret sur surface claire.
  val gradientAlpha =
    if (darkSurface) DrawerVisualSpec.HEADER_GRADIENT_ALPHA_DARK
    else DrawerVisualSpec.HEADER_GRADIENT_ALPHA_LIGHT
  // Order matters here. The first padding is the outer margin that leaves room for the shadow. The
  // shadow uses clip = false and comes before clip, so it is not cut off. Both backgrounds come
  // after clip and stay inside the rounded corners. The opaque surface sits under the translucent
  // gradient so nothing behind the drawer shows through. The last padding spaces the content
  // inside the card. The gradient stops fade in steps: with gradientAlpha 0.2, blue gets 0.2,
  // purple 0.16 and pink 0.12.
  Box(
    modifier =
      Modifier.fillMaxWidth()
        .padding(horizontal = 12.dp, vertical = 8.dp)
        .shadow(
          elevation = DrawerVisualSpec.HEADER_ELEVATION_DP.dp,
          shape = shape,
          clip = false,
          ambientColor = shadowColor,
          spotColor = shadowColor,
        )
        .clip(shape)
        .background(MaterialTheme.colorScheme.surface)
        .background(
          Brush.linearGradient(
            colors =
              listOf(
                BlueDeep.copy(alpha = gradientAlpha),
                Purple.copy(alpha = gradientAlpha * 0.8f),
                Pink.copy(alpha = gradientAlpha * 0.6f),
              )
          )
        )
        .padding(horizontal = 16.dp, vertical = 14.dp)
  ) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
      // The wordmark is drawn at 44 dp, larger than the 22 dp icons in the menu.
      FenratixWordmarkLogo(iconSize = 44.dp)
      Spacer(Modifier.height(8.dp))
      Text(
        text = stringResource(R.string.tagline),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
      )
    }
  }
}

/**
 * Carte d'incitation Premium du drawer : fond gradient complet, ombre douce,
 * toute la carte est cliquable. Titre et appel à l'action en gras.
 */
@Composable
private fun PremiumDrawerCard(onClick: () -> Unit) {
  val darkSurface = isDarkSurface()
  val shape = RoundedCornerShape(18.dp)
  // Fixed alphas here (0.30 dark, 0.14 light), while the header takes its shadow alphas from
  // DrawerVisualSpec.
  val shadowColor =
    MaterialTheme.colorScheme.onSurface.copy(alpha = if (darkSurface) 0.30f else 0.14f)
  // clickable comes after clip, so the ripple stays inside the rounded corners. The padding comes
  // after clickable, so the whole card, padding included, responds to touch.
  Box(
    modifier =
      Modifier.fillMaxWidth()
        .padding(horizontal = 16.dp)
        .shadow(
          elevation = DrawerVisualSpec.PREMIUM_ELEVATION_DP.dp,
          shape = shape,
          clip = false,
          ambientColor = shadowColor,
          spotColor = shadowColor,
        )
        .clip(shape)
        .background(
          Brush.linearGradient(listOf(BlueDeep, Purple, Pink))
        )
        .clickable(onClick = onClick)
        .padding(16.dp)
  ) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
      Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // No content description, because the title text beside it already names the card.
        Icon(
          imageVector = Icons.Filled.WorkspacePremium,
          contentDescription = null,
          modifier = Modifier.size(22.dp),
          tint = Color.White,
        )
        Spacer(Modifier.width(8.dp))
        Text(
          text = stringResource(R.string.nav_premium),
          color = Color.White,
          style = MaterialTheme.typography.titleMedium,
          fontWeight = FontWeight.Bold,
        )
      }
      Spacer(Modifier.height(6.dp))
      // Drawn at 0.9 alpha so it reads as secondary to the bold title above and the call to action
      // below.
      Text(
        text = stringResource(R.string.drawer_premium_desc),
        color = Color.White.copy(alpha = 0.9f),
        style = MaterialTheme.typography.bodySmall,
      )
      Spacer(Modifier.height(10.dp))
      // Appel à l'action suivi d'une flèche.
      Text(
        text = "${stringResource(R.string.drawer_premium_discover)} →",
        color = Color.White,
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.Bold,
      )
    }
  }
}

/**
 * Item du drawer : pastille d'icône (40 dp, coins arrondis) teintée au repos
 * qui passe au gradient de marque quand l'item est sélectionné ; fond, ombre,
 * échelle au toucher et couleurs animés selon la sélection et l'appui.
 */
@Composable
private fun DrawerItem(icon: ImageVector, label: String, selected: Boolean, onClick: () -> Unit) {
  // Remembered and passed to clickable so the press state collected on the next line comes from
  // the same touches that show the ripple.
  val interactionSource = remember { MutableInteractionSource() }
  val pressed by interactionSource.collectIsPressedAsState()
  val darkSurface = isDarkSurface()
  // Recomputed on every recomposition from selection, press state and surface darkness. Its fields
  // give the targets for the animations and colours below.
  val visuals = drawerItemVisuals(selected, pressed, darkSurface)
  // Elevation moves smoothly between targets instead of jumping when selection or press state
  // changes.
  val elevationDp by
    animateDpAsState(
      targetValue = visuals.elevationDp.dp,
      animationSpec =
        tween(durationMillis = DrawerVisualSpec.ANIM_ELEVATION_MS, easing = FastOutSlowInEasing),
      label = "drawerItemElevation",
    )
  val pressScale by
    animateFloatAsState(
      targetValue = visuals.pressScale,
      animationSpec =
        tween(durationMillis = DrawerVisualSpec.ANIM_PRESS_MS, easing = FastOutSlowInEasing),
      label = "drawerItemScale",
    )
  // A single 0-to-1 value drives every selection-based colour and fade in this item. It animates
  // back down when the item loses selection.
  val accentProgress by
    animateFloatAsState(
      targetValue = if (selected) 1f else 0f,
      animationSpec =
        tween(durationMillis = DrawerVisualSpec.ANIM_ACCENT_MS, easing = FastOutSlowInEasing),
      label = "drawerItemAccent",
    )
  val shape = RoundedCornerShape(visuals.cornerRadiusDp.dp)
  val shadowColor = MaterialTheme.colorScheme.onSurface.copy(alpha = visuals.shadowAlpha)
  // At most 35 % of the way toward surfaceVariant. The fraction is 0.35 at full selection and
  // 0.175 halfway through the animation.
  val backgroundColor =
    lerp(
      MaterialTheme.colorScheme.surface,
      MaterialTheme.colorScheme.surfaceVariant,
      accentProgress * 0.35f,
    )
  // Each stop's alpha is accentAlpha × accentProgress, so an unselected item has a fully
  // transparent gradient over its background.
  val gradientBrush =
    Brush.linearGradient(
      listOf(
        BlueDeep.copy(alpha = visuals.accentAlpha * accentProgress),
        Purple.copy(alpha = visuals.accentAlpha * accentProgress),
        Pink.copy(alpha = visuals.accentAlpha * accentProgress),
      )
    )
  // Resting colour of the icon tile. It is only seen through the fading layer further down.
  val accentTileColor =
    MaterialTheme.colorScheme.primary.copy(alpha = visuals.tileAlpha)
  // Blends toward white as the tile fills with the brand gradient, so the icon keeps its contrast.
  val iconTint =
    lerp(
      MaterialTheme.colorScheme.onSurfaceVariant,
      Color.White,
      accentProgress,
    )
  val labelColor =
    lerp(
      MaterialTheme.colorScheme.onSurface,
      MaterialTheme.colorScheme.primary,
      accentProgress,
    )
  // Read here because clickable with an explicit interactionSource also takes the indication
  // explicitly. This passes on the theme's ripple.
  val rippleIndication = LocalIndication.current
  // The outer padding is the margin between items. graphicsLayer scales the whole card, shadow
  // included, while it is pressed. The shadow comes before clip so it is not cut off. clickable
  // comes after clip to keep the ripple rounded. heightIn inside clickable makes the touch area at
  // least the minimum target height.
  Box(
    modifier =
      Modifier.fillMaxWidth()
        .padding(
          horizontal = DrawerVisualSpec.ITEM_HORIZONTAL_MARGIN_DP.dp,
          vertical = DrawerVisualSpec.ITEM_VERTICAL_GAP_DP.dp,
        )
        .graphicsLayer {
          // Reading pressScale inside the layer block means scale changes update only this layer
          // instead of recomposing the item.
          scaleX = pressScale
          scaleY = pressScale
        }
        .shadow(
          elevation = elevationDp,
          shape = shape,
          clip = false,
          ambientColor = shadowColor,
          spotColor = shadowColor,
        )
        .clip(shape)
        .background(backgroundColor)
        .background(gradientBrush)
        .clickable(
          interactionSource = interactionSource,
          indication = rippleIndication,
          role = Role.Button,
          onClick = onClick,
        )
        .heightIn(min = DrawerVisualSpec.MIN_TOUCH_TARGET_DP.dp)
        .padding(horizontal = 12.dp, vertical = DrawerVisualSpec.ITEM_VERTICAL_PADDING_DP.dp),
    contentAlignment = Alignment.CenterStart,
  ) {
    Row(
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.Start,
    ) {
      // Cross-fade par alpha entre la teinte au repos et le gradient de marque
      // plutôt qu'une interpolation de couleur.
      val iconTileShape = RoundedCornerShape(DrawerVisualSpec.TILE_CORNER_RADIUS_DP.dp)
      // Clipping here keeps both stacked layers and the icon inside the tile's rounded corners.
      Box(
        modifier = Modifier.size(DrawerVisualSpec.TILE_SIZE_DP.dp).clip(iconTileShape),
        contentAlignment = Alignment.Center,
      ) {
        // The resting layer fades out while the gradient layer below fades in. The two alphas
        // always add up to 1, so halfway each layer is at 0.5.
        Box(
          modifier =
            Modifier.matchParentSize()
              .graphicsLayer { alpha = 1f - accentProgress }
              .background(accentTileColor)
        )
        Box(
          modifier =
            Modifier.matchParentSize()
              .graphicsLayer { alpha = accentProgress }
              .background(Brush.linearGradient(listOf(BlueDeep, Purple, Pink)))
        )
        // Drawn last so it sits on top of both tile layers.
        Icon(
          imageVector = icon,
          contentDescription = null,
          modifier = Modifier.size(DrawerVisualSpec.ICON_SIZE_DP.dp),
          tint = iconTint,
        )
      }
      Spacer(Modifier.width(DrawerVisualSpec.ICON_LABEL_GAP_DP.dp))
      // The font weight switches at once when selection changes, while the label colour is
      // animated through accentProgress.
      Text(
        text = label,
        color = labelColor,
        style = MaterialTheme.typography.bodyLarge,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
      )
    }
  }
}

/** Correspondance icône sémantique → icône Material remplie. */
private fun imageVector(icon: DrawerIcon): ImageVector =
  when (icon) {
    // As an expression without an else branch, this when covers each DrawerIcon case. A new case
    // needs its own line here.
    DrawerIcon.HOME -> Icons.Filled.Home
    DrawerIcon.HISTORY -> Icons.Filled.History
    DrawerIcon.FAVORITES -> Icons.Filled.Favorite
    DrawerIcon.DOWNLOADS -> Icons.Filled.Download
    DrawerIcon.PREMIUM -> Icons.Filled.WorkspacePremium
    DrawerIcon.SETTINGS -> Icons.Filled.Settings
    DrawerIcon.SHARE -> Icons.Filled.Share
    DrawerIcon.STAR -> Icons.Filled.Star
    // The auto-mirrored variant flips in right-to-left layouts.
    DrawerIcon.HELP -> Icons.AutoMirrored.Filled.Help
    DrawerIcon.INFO -> Icons.Filled.Info
  }

/**
 * Uses the theme's actual surface colour, not the system dark-mode setting. A surface with
 * luminance 0.1 counts as dark and one with 0.9 as light.
 */
@Composable
private fun isDarkSurface(): Boolean =
  MaterialTheme.colorScheme.surface.luminance() < 0.5f
