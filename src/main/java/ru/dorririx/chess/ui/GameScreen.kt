/*
 * Renders a local chess game for two players on one device with Compose. The whole game lives in
 * one LocalGameSession value kept in remembered state, and each tap, undo, restart or promotion
 * choice replaces it with the session that call returns, which redraws the screen. The game status
 * is derived from the current position and feeds the turn label. Board draws the 64 squares from
 * that position and reports taps by square index, and a promotion dialog stays open while the
 * session reports a pending promotion.
 */
package ru.dorririx.chess.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import ru.dorririx.chess.engine.ChessEngine
import ru.dorririx.chess.engine.GameStatus
import ru.dorririx.chess.engine.Kind
import ru.dorririx.chess.engine.Move
import ru.dorririx.chess.engine.Piece
import ru.dorririx.chess.engine.Position
import ru.dorririx.chess.engine.Side
import ru.dorririx.chess.game.LocalGameSession

/** Экран локальной партии: доска, состояние, отмена, рестарт и превращение. */
@Composable
fun LocalGameScreen() {
    var session by remember { mutableStateOf(LocalGameSession()) }
    val position = session.position
    // Keyed on the position, so ChessEngine.status is recomputed only when the position changes,
    // not when only the selection or highlighted targets change.
    val status = remember(position) { ChessEngine.status(position) }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Локальная партия",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = turnLabel(position, status),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Selection and highlighted targets come from the session, and a tap is passed to
        // session.tap, whose returned session replaces the current one.
        Board(
            position = position,
            selected = session.selectedSquare,
            targets = session.selectedMoves,
            onSquare = { session = session.tap(it) },
        )
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(
                onClick = { session = session.undo() },
                enabled = session.history.isNotEmpty(),
            ) { Text("Отмена") }
            Button(
                onClick = { session = session.restart() },
            ) { Text("Заново") }
        }
        Text(
            text = "Нажмите фигуру, затем подсвеченную клетку.",
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
        )
    }

    // Диалог выбора фигуры при превращении пешки.
    if (session.pendingPromotion.isNotEmpty()) {
        // The dismiss handler does nothing, so tapping outside the dialog or pressing back cannot
        // close it; it disappears only once the session no longer has a pending promotion.
        AlertDialog(
            onDismissRequest = { /* выбор обязателен */ },
            confirmButton = {
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                    // Only these four kinds are offered, which matches pieceName, which throws for
                    // any other kind.
                    listOf(Kind.QUEEN, Kind.ROOK, Kind.BISHOP, Kind.KNIGHT).forEach { kind ->
                        TextButton(onClick = { session = session.promote(kind) }) {
                            Text(pieceName(kind))
                        }
                    }
                }
            },
            title = { Text("Превращение пешки") },
            text = { Text("Выберите фигуру") },
        )
    }
}

@Composable
private fun Board(
    position: Position,
    selected: Int,
    targets: List<Move>,
    onSquare: (Int) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().sizeIn(maxWidth = 640.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Ranks run from 7 down to 0, so rank 7 is the top row and rank 0 the bottom one; square
        // indexes go from 0 (rank 0, file 0) to 63 (rank 7, file 7).
        for (rank in 7 downTo 0) {
            Row(modifier = Modifier.fillMaxWidth().weight(1f, fill = false), verticalAlignment = Alignment.Top) {
                for (file in 0..7) {
                    val square = rank * 8 + file
                    // An odd file plus rank gives a light square: file 0, rank 0 is dark and file
                    // 1, rank 0 is light.
                    val isLight = (file + rank) % 2 == 1
                    // Targets are matched only by destination square, so several moves to the same
                    // square light it just once.
                    val isTarget = targets.any { it.to == square }
                    val base = if (isLight) Color(0xFFF0D9B5) else Color(0xFFB58863)
                    // The selection colour is checked first, so it takes priority over the target
                    // highlight on the same square.
                    val background = when {
                        square == selected -> Color(0xFFFFD54F)
                        isTarget -> Color(0xFF9CCC65)
                        else -> base
                    }
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .background(background)
                            .border(1.dp, Color.Black.copy(alpha = 0.15f))
                            .clickable { onSquare(square) }
                            .semantics {
                                // Gives screen readers the square name and what stands on it.
                                contentDescription = squareDescription(square, position.board[square])
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = pieceGlyph(position.board[square]),
                            style = MaterialTheme.typography.headlineMedium,
                        )
                    }
                }
            }
        }
    }
}

/**
 * On checkmate the side to move is the mated side, so the winner is the other side: with White to
 * move, Black is named as the winner.
 */
private fun turnLabel(position: Position, status: GameStatus): String = when (status) {
    GameStatus.ONGOING -> "Ходят ${if (position.side == Side.WHITE) "белые" else "чёрные"}."
    GameStatus.CHECKMATE ->
        "Мат. Победили ${if (position.side != Side.WHITE) "белые" else "чёрные"}."
    GameStatus.STALEMATE -> "Пат. Ничья."
}

private fun pieceGlyph(piece: Piece?): String {
    // Empty squares get an empty string, so their boxes show no text.
    if (piece == null) return ""
    return when (piece.kind) {
        Kind.KING -> if (piece.side == Side.WHITE) "♔" else "♚"
        Kind.QUEEN -> if (piece.side == Side.WHITE) "♕" else "♛"
        Kind.ROOK -> if (piece.side == Side.WHITE) "♖" else "♜"
        Kind.BISHOP -> if (piece.side == Side.WHITE) "♗" else "♝"
        Kind.KNIGHT -> if (piece.side == Side.WHITE) "♘" else "♞"
        Kind.PAWN -> if (piece.side == Side.WHITE) "♙" else "♟"
    }
}

private fun squareDescription(square: Int, piece: Piece?): String {
    val name = Position.name(square)
    return if (piece == null) {
        "$name, пустая клетка"
    } else {
        val color = if (piece.side == Side.WHITE) "белая" else "чёрная"
        "$name, $color ${piece.kind.name.lowercase()}"
    }
}

private fun pieceName(kind: Kind): String = when (kind) {
    Kind.QUEEN -> "Ферзь"
    Kind.ROOK -> "Ладья"
    Kind.BISHOP -> "Слон"
    Kind.KNIGHT -> "Конь"
    else -> error("promotion piece expected")
}
