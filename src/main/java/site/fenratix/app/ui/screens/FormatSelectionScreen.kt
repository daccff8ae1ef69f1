/*
 * Lays out the format selection page from vm.state in one vertically scrolling column. The video
 * card shows first when metadata is present. The quality section, the error text and a banner ad
 * follow in a fixed order.
 */
package site.fenratix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import site.fenratix.app.ads.startio.StartIoBannerAd
import site.fenratix.app.ui.ErrorText
import site.fenratix.app.ui.FenratixViewModel
import site.fenratix.app.ui.components.QualityDownloadSection
import site.fenratix.app.ui.components.VideoInfoCard

@Composable
fun FormatSelectionScreen(vm: FenratixViewModel) {
    val state by vm.state.collectAsStateWithLifecycle()
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // With null metadata, both the card and its spacer are skipped, so the quality section
        // moves to the top.
        state.metadata?.let { meta ->
            VideoInfoCard(metadata = meta, modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(20.dp))
        }
        // The whole view model is passed in, so the section reads and changes state itself rather
        // than through this screen.
        QualityDownloadSection(
            vm,
            modifier = Modifier.fillMaxWidth(),
        )
        // state.error is passed on unchecked; this screen leaves any null handling to ErrorText.
        ErrorText(state.error, Modifier.padding(top = 12.dp))
        Spacer(Modifier.height(16.dp))
        StartIoBannerAd(Modifier.fillMaxWidth())
        Spacer(Modifier.height(24.dp))
    }
}
