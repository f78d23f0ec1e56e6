/*
 * Checks that FEN parsing rejects malformed text and that square indices and names convert back
 * and forth.
 */
package ru.dorririx.chess.engine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class PositionTest {
    @Test
    fun fromFenRejectsMalformedFen() {
        // Each string breaks one thing: a missing move-number field, a rank of seven pawns, a
        // nine-square gap, or an unknown piece letter.
        for (fen in listOf(
            "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0",
            "rnbqkbnr/ppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1",
            "rnbqkbnr/pppppppp/9/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1",
            "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNX w KQkq - 0 1",
        )) {
            assertThrows(fen, RuntimeException::class.java) { Position.fromFen(fen) }
        }
    }

    @Test
    fun squareAndNameAreInverse() {
        assertEquals(28, Position.square("e4"))
        assertEquals("e4", Position.name(28))
        // A dash, as in an empty en-passant field, maps to -1.
        assertEquals(-1, Position.square("-"))
        for (square in 0..63) assertEquals(square, Position.square(Position.name(square)))
    }
}
