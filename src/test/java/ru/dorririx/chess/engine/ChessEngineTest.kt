/*
 * Checks ChessEngine rules on positions built from FEN. It covers perft counts for move
 * generation, castling and castling rights, en passant, promotion and game status. Squares are
 * indices 0 to 63, counted as rank times eight plus file from a1 = 0, so e1 is 4, g1 is 6, c1 is 2
 * and a7 is 48.
 */
package ru.dorririx.chess.engine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ChessEngineTest {
    private fun fen(text: String) = Position.fromFen(text)

    /**
     * Plays plain from-to moves through apply. It carries no promotion piece, so it can't play a
     * pawn onto the last rank.
     */
    private fun play(position: Position, vararg moves: String): Position = moves.fold(position) { p, move ->
        ChessEngine.apply(p, Move(Position.square(move.substring(0, 2)), Position.square(move.substring(2, 4))))
    }

    @Test
    fun perftGivesTheStandardCounts() {
        // These are leaf counts at a fixed depth, so any wrongly generated or missing move changes
        // the total.
        assertEquals(8902L, ChessEngine.perft(Position.INITIAL, 3))
        assertEquals(2039L, ChessEngine.perft(fen("r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1"), 2))
        assertEquals(2812L, ChessEngine.perft(fen("8/2p5/3p4/KP5r/1R3p1k/8/4P1P1/8 w - - 0 1"), 3))
    }

    @Test
    fun castlingMovesTheRookAndIsRefusedThroughAnAttackedSquare() {
        val start = fen("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1")
        val kingside = play(start, "e1g1")
        assertEquals(Piece(Side.WHITE, Kind.ROOK), kingside.board[Position.square("f1")])
        assertNull(kingside.board[Position.square("h1")])
        assertEquals(Position.BK or Position.BQ, kingside.castling)
        val queenside = play(start, "e1c1")
        assertEquals(Piece(Side.WHITE, Kind.ROOK), queenside.board[Position.square("d1")])
        assertNull(queenside.board[Position.square("a1")])

        // A black bishop on a6 attacks f1, which the king would cross.
        val moves = ChessEngine.legalMoves(fen("4k3/8/b7/8/8/8/8/R3K2R w KQ - 0 1"))
        assertFalse(Move(4, 6) in moves)
        assertTrue(Move(4, 2) in moves)
    }

    @Test
    fun castlingRightsAreLostWhenTheKingOrRookMovesOrTheRookIsCaptured() {
        val start = fen("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1")
        assertEquals(Position.BK or Position.BQ, play(start, "e1e2").castling)
        // The rook returning to h1 doesn't restore White's kingside right, and the black king's
        // walk costs Black both rights, leaving only WQ.
        val rookMoved = play(start, "h1h2", "e8d8", "h2h1", "d8e8")
        assertEquals(Position.WQ, rookMoved.castling)
        assertFalse(Move(4, 6) in ChessEngine.legalMoves(rookMoved))
        // Capturing on a8 clears White's queenside right, since the a1 rook has left, and Black's,
        // since the a8 rook is gone.
        assertEquals(Position.WK or Position.BK, play(start, "a1a8").castling)
    }

    @Test
    fun enPassantRemovesThePassedPawnOnlyRightAfterTheDoublePush() {
        val pushed = play(fen("4k3/8/8/8/3p4/8/4P3/4K3 w - - 0 1"), "e2e4")
        // The pawn on d4 takes on e3, the square the e-pawn passed over, and the pawn on e4 is
        // removed.
        val taken = play(pushed, "d4e3")
        assertNull(taken.board[Position.square("e4")])
        assertEquals(Piece(Side.BLACK, Kind.PAWN), taken.board[Position.square("e3")])
        val later = play(pushed, "e8d8", "e1d1")
        assertFalse(Move(Position.square("d4"), Position.square("e3")) in ChessEngine.legalMoves(later))
    }

    @Test
    fun promotionIsOfferedAsFourMovesAndMustNameItsPiece() {
        val position = fen("8/P7/8/8/8/8/8/k6K w - - 0 1")
        val promotions = ChessEngine.legalMoves(position).filter { it.from == 48 }
        // Compared as a list, so the order queen, rook, bishop, knight is also checked.
        assertEquals(listOf(Kind.QUEEN, Kind.ROOK, Kind.BISHOP, Kind.KNIGHT).map { Move(48, 56, it) }, promotions)
        assertThrows(IllegalArgumentException::class.java) { ChessEngine.apply(position, Move(48, 56)) }
        // Move(7, 23) is h1 to h3, a king step that isn't among the legal moves, so apply rejects
        // it.
        assertThrows(IllegalArgumentException::class.java) { ChessEngine.apply(position, Move(7, 23)) }
        assertEquals(Piece(Side.WHITE, Kind.KNIGHT), ChessEngine.apply(position, Move(48, 56, Kind.KNIGHT)).board[56])
    }

    @Test
    fun statusTellsOngoingCheckmateAndStalemate() {
        assertEquals(GameStatus.ONGOING, ChessEngine.status(Position.INITIAL))
        assertEquals(GameStatus.CHECKMATE, ChessEngine.status(fen("rnb1kbnr/pppp1ppp/8/4p3/6Pq/5P2/PPPPP2P/RNBQKBNR w KQkq - 1 3")))
        // Black's king on h8 isn't in check, but the queen on f7 and the king on g6 cover g8, g7
        // and h7, so it has no move.
        assertEquals(GameStatus.STALEMATE, ChessEngine.status(fen("7k/5Q2/6K1/8/8/8/8/8 b - - 0 1")))
    }
}
