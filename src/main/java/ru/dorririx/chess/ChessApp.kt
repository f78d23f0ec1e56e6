package ru.dorririx.chess

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ru.dorririx.chess.ui.LocalGameScreen

/** The whole UI: the app's theme and a surface filling the window, its content kept out of the system bars. */
@Composable
fun ChessApp() {
    MaterialTheme {
        Surface(modifier = Modifier.fillMaxSize()) {
            Box(modifier = Modifier.safeDrawingPadding()) {
                LocalGameScreen()
            }
        }
    }
}
