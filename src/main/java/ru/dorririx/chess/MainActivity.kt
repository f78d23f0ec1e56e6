/*
 * Android entry activity: on creation it turns on edge-to-edge display, then sets the Compose
 * content to ChessApp.
 */
package ru.dorririx.chess

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            ChessApp()
        }
    }
}
