package ru.dorririx.chess

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's jobs through the real MainActivity, squares clicked by their content description. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun shows(vararg descriptions: String) = descriptions.forEach {
        compose.onNodeWithContentDescription(it).assertExists()
    }

    private fun showsInitialPosition() {
        compose.onNodeWithText("Ходят белые.").assertExists()
        shows("e2, белая pawn", "e8, чёрная king", "e4, пустая клетка", "d1, белая queen")
        compose.onNodeWithText("Отмена").assertIsNotEnabled()
    }

    @Test
    fun startShowsTheInitialPosition() {
        compose.onNodeWithText("Локальная партия").assertExists()
        compose.onAllNodesWithContentDescription(", ", substring = true).assertCountEquals(64)
        compose.onNodeWithText("Заново").assertIsEnabled()
        showsInitialPosition()
    }
}
