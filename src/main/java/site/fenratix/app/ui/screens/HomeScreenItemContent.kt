/*
 * Shows a card in a lazy list item where the user enters a URL, pastes one from the clipboard, or
 * starts analysis. The URL, the button's enabled flag and the error all come from the same
 * FenratixUiState. Edits, whether typed or pasted, go back through model.onUrlChange, and the
 * download button calls model.analyze. Reading state.value during composition subscribes this UI
 * to the state, so it recomposes when the model publishes new state.
 */
package site.fenratix.app.ui.screens

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import site.fenratix.app.R
import site.fenratix.app.ui.ErrorText
import site.fenratix.app.ui.FenratixUiState
import site.fenratix.app.ui.FenratixViewModel
import site.fenratix.app.ui.components.EntranceAnimation
import site.fenratix.app.ui.components.FenratixButton
import site.fenratix.app.ui.components.FenratixGlassCard
import site.fenratix.app.ui.components.FenratixOutlinedButton
import site.fenratix.app.ui.components.FenratixTextField

/**
 * Declared as an extension on LazyItemScope, so it can only be called from inside a lazy list
 * item. It takes the State holder rather than its value, so the reads happen here. The context is
 * used only to look up the clipboard service in the paste handler.
 */
@Composable
internal fun LazyItemScope.HomeScreenItemContent(
    model: FenratixViewModel,
    state: State<FenratixUiState>,
    context: Context
) {
    EntranceAnimation(content = {
        FenratixGlassCard(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            content = {
                Column {
                    // The field shows state.value.url and sends each edit to model.onUrlChange,
                    // the same method the paste button uses.
                    FenratixTextField(
                        value = state.value.url,
                        onValueChange = model::onUrlChange,
                        label = stringResource(R.string.home_url_label),
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(modifier = Modifier.height(14.dp))
                    // Both buttons get weight(1f), so they share the row width equally after the
                    // 12.dp gap; in a 300dp row each gets 144dp. The download button is disabled
                    // while isAnalyzing is true, so analyze cannot be started again from here
                    // during an analysis.
                    Row(modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                        content = {
                            FenratixOutlinedButton(
                                text = stringResource(R.string.home_paste),
                                onClick = {
                                    // Takes the first clipboard item as the URL unless it is blank
                                    val clipboard =
                                        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                    val text =
                                        clipboard.primaryClip?.getItemAt(0)?.text?.toString()
                                    if (!text.isNullOrBlank()) model.onUrlChange(
                                        text.trim()
                                    )
                                },
                                modifier = Modifier.weight(1f)
                            )
                            FenratixButton(
                                text = stringResource(R.string.home_download),
                                onClick = model::analyze,
                                modifier = Modifier.weight(1f),
                                enabled = state.value.isAnalyzing.not()
                            )
                        })
                    // The error is passed on from state.value.error unchanged, with no check in
                    // this function. Its 14.dp top padding matches the spacer between the field
                    // and the buttons.
                    ErrorText(
                        errorKey = state.value.error,
                        modifier = Modifier.padding(top = 14.dp)
                    )
                }
            })
    })
}
