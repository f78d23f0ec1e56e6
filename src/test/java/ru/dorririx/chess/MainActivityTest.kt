/*
 * Drives the real MainActivity under Robolectric the way a user would. Squares are found by
 * content descriptions that start with the square name and a comma, and each move is two taps.
 * Results are read from those descriptions, the status text and whether the undo button is
 * enabled. Each test gets a fresh activity, so every game starts from the initial position.
 */
package ru.dorririx.chess

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The app's jobs through the real MainActivity, squares clicked by their content description. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The name plus a comma, matched as a substring, finds exactly one square whatever stands on
     * it, because the description goes on with the occupant after the comma.
     */
    private fun tap(vararg squares: String) = squares.forEach {
        compose.onNodeWithContentDescription("$it,", substring = true).performClick()
    }

    /** Plays moves written as "e2e4" by tapping the two squares of each. */
    private fun play(vararg moves: String) = moves.forEach { tap(it.substring(0, 2), it.substring(2, 4)) }

    private fun shows(vararg descriptions: String) = descriptions.forEach {
        compose.onNodeWithContentDescription(it).assertExists()
    }

    /**
     * Besides the piece layout, this checks that undo is disabled, since the undo and restart
     * tests both expect nothing left to take back.
     */
    private fun showsInitialPosition() {
        compose.onNodeWithText("Ходят белые.").assertExists()
        shows("e2, белая pawn", "e8, чёрная king", "e4, пустая клетка", "d1, белая queen")
        compose.onNodeWithText("Отмена").assertIsNotEnabled()
    }

    @Test
    fun startShowsTheInitialPosition() {
        compose.onNodeWithText("Локальная партия").assertExists()
        // Every square description contains a comma and a space, so 64 matches means one node per
        // square.
        compose.onAllNodesWithContentDescription(", ", substring = true).assertCountEquals(64)
        compose.onNodeWithText("Заново").assertIsEnabled()
        showsInitialPosition()
    }

    /**
     * NATIVE graphics mode is needed so that drawing the decor view into the bitmap yields real
     * pixels to sample.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun boardHasADarkBottomLeftCorner() {
        // a3 shares a1's dark colour and, being empty, shows it in its centre; b3 is light.
        val root = compose.activity.window.decorView
        val image = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(image))
        mapOf("a3" to 0xFFB58863, "b3" to 0xFFF0D9B5).forEach { (square, color) ->
            val centre = compose.onNodeWithContentDescription("$square, пустая клетка").fetchSemanticsNode().boundsInWindow.center
            assertEquals(square, Color(color).toArgb(), image.getPixel(centre.x.toInt(), centre.y.toInt()))
        }
    }

    @Test
    fun tapsMoveOwnPiecesOnly() {
        // The side not to move can't select, and a tap on a square that is no target clears the selection.
        tap("e7", "e5", "e2", "e5", "e4")
        shows("e7, чёрная pawn", "e5, пустая клетка", "e4, пустая клетка")
        compose.onNodeWithText("Ходят белые.").assertExists()
        play("e2e4")
        shows("e4, белая pawn", "e2, пустая клетка")
        compose.onNodeWithText("Ходят чёрные.").assertExists()
    }

    @Test
    fun undoTakesBackEachMove() {
        play("e2e4", "e7e5")
        // Each press takes back one half-move: the first puts the pawn back on e7, and the second
        // also empties e4.
        compose.onNodeWithText("Отмена").performClick()
        shows("e5, пустая клетка", "e7, чёрная pawn", "e4, белая pawn")
        compose.onNodeWithText("Ходят чёрные.").assertExists()
        compose.onNodeWithText("Отмена").performClick()
        showsInitialPosition()
    }

    @Test
    fun restartGivesTheInitialPosition() {
        play("e2e4", "e7e5", "g1f3")
        compose.onNodeWithText("Заново").performClick()
        showsInitialPosition()
        shows("g1, белая knight", "e5, пустая клетка")
    }

    @Test
    fun promotionWaitsForTheChosenPiece() {
        // White's e-pawn captures on d5, c6 and b7 and then takes the rook on a8, reaching the
        // last rank.
        play("e2e4", "d7d5", "e4d5", "c7c6", "d5c6", "g8f6", "c6b7", "b8d7", "b7a8")
        compose.onNodeWithText("Превращение пешки").assertExists()
        listOf("Ферзь", "Ладья", "Слон").forEach { compose.onNodeWithText(it).assertExists() }
        // While the piece choice is pending, board taps are ignored, so this move leaves d2 and d4
        // unchanged.
        play("d2d4")
        shows("d2, белая pawn", "d4, пустая клетка")
        compose.onNodeWithText("Конь").performClick()
        shows("a8, белая knight")
        compose.onNodeWithText("Ходят чёрные.").assertExists()
        compose.onNodeWithText("Превращение пешки").assertDoesNotExist()
    }

    @Test
    fun mateEndsTheGame() {
        // Fool's mate: the queen on h4 checks along the e1–h4 diagonal that f3 and g4 opened.
        play("f2f3", "e7e5", "g2g4", "d8h4")
        compose.onNodeWithText("Мат. Победили чёрные.").assertExists()
    }
}
