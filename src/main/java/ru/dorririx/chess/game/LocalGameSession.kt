/*
 * Immutable state for a local game in which every action returns a new session. tap selects one of
 * the mover's pieces, or commits a selected move that reaches the tapped square; when several
 * moves match, as with promotions, they are held until promote picks one. commit pushes the prior
 * position onto history so that undo can restore it.
 */
package ru.dorririx.chess.game

import ru.dorririx.chess.engine.ChessEngine
import ru.dorririx.chess.engine.Kind
import ru.dorririx.chess.engine.Move
import ru.dorririx.chess.engine.Position

data class LocalGameSession(
    val position: Position = Position.INITIAL,
    val history: List<Position> = emptyList(),
    val selectedSquare: Int = -1,
    val pendingPromotion: List<Move> = emptyList()
) {
    /**
     * Recomputed by the engine on every access, and selectedMoves filters this list again.
     */
    val legalMoves: List<Move>
        get() = ChessEngine.legalMoves(position)
    val selectedMoves: List<Move>
        get() = legalMoves.filter { it.from == selectedSquare }

    fun tap(square: Int): LocalGameSession {
        // Taps are ignored while a promotion choice is waiting.
        if (pendingPromotion.isNotEmpty()) return this
        val matches = selectedMoves.filter { it.to == square }
        if (matches.isNotEmpty()) {
            return if (matches.size == 1) commit(matches.single()) else copy(pendingPromotion = matches)
        }
        val piece = position.board[square]
        // Tapping an empty square or an opponent's piece clears the selection.
        return copy(selectedSquare = if (piece?.side == position.side) square else -1)
    }

    /**
     * A kind that matches no pending move leaves the session unchanged, with the choice still
     * pending.
     */
    fun promote(kind: Kind): LocalGameSession = pendingPromotion.firstOrNull { it.promotion == kind }
        ?.let { commit(it) } ?: this

    fun undo(): LocalGameSession {
        val previous = history.lastOrNull() ?: return this
        // Also clears the selection and any pending promotion choice.
        return copy(previous, history.dropLast(1), -1, emptyList())
    }

    fun restart(): LocalGameSession = LocalGameSession()

    private fun commit(move: Move): LocalGameSession = copy(
        position = ChessEngine.apply(position, move),
        history = history + position,
        selectedSquare = -1,
        pendingPromotion = emptyList()
    )
}
