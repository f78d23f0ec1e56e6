/*
 * Implements chess rules on Position values whose 64 squares are indexed rank * 8 + file, with
 * white moving toward higher indexes. pseudoMoves collects piece moves for the side to move,
 * applyUnchecked plays one on a copied board, and legalMoves keeps only those after which the
 * mover's king is not attacked. status, perft and apply all build on that list. attacked answers
 * square-attack questions from piece geometry and serves both check detection and castling.
 */
package ru.dorririx.chess.engine

import kotlin.math.abs
import kotlin.math.max

/** Stateless rules engine — every function is a pure transform. */
object ChessEngine {
    /**
     * A pseudo-move is dropped when, in the resulting position, the side that just moved
     * (position.side) has its king attacked. This one filter excludes pinned-piece moves, moving
     * into check and ignoring an existing check.
     */
    fun legalMoves(position: Position): List<Move> =
        pseudoMoves(position).filterNot { inCheck(applyUnchecked(position, it), position.side) }

    /**
     * Order matters: any legal move gives ONGOING before check is examined, so CHECKMATE means no
     * legal moves while in check, and STALEMATE means no legal moves without check.
     */
    fun status(position: Position): GameStatus = when {
        legalMoves(position).isNotEmpty() -> GameStatus.ONGOING
        inCheck(position, position.side) -> GameStatus.CHECKMATE
        else -> GameStatus.STALEMATE
    }

    /** Reachable-leaf count to [depth] — the standard engine-correctness yardstick. */
    fun perft(position: Position, depth: Int): Long =
        if (depth == 0) 1L
        else legalMoves(position).sumOf { perft(applyUnchecked(position, it), depth - 1) }

    /**
     * Membership uses Move's data-class equality, so the promotion field must match too. A pawn
     * reaching the last rank needs a promotion kind, and any move that was not generated throws
     * IllegalArgumentException.
     */
    fun apply(p: Position, m: Move): Position {
        require(m in legalMoves(p)) { "illegal move ${Position.name(m.from)}${Position.name(m.to)}" }
        return applyUnchecked(p, m)
    }

    /**
     * Plays a move without legality checks and returns a new Position; only the copied board b is
     * written. A piece must stand on m.from, otherwise the !! throws.
     */
    private fun applyUnchecked(p: Position, m: Move): Position {
        val b = p.board.copyOf()
        val moving = b[m.from]!!
        val captured = b[m.to]
        b[m.from] = null
        // en passant: the captured pawn sits behind the target square
        if (moving.kind == Kind.PAWN && m.to == p.enPassant && captured == null) {
            // Example: a white pawn on e5 (36) takes en passant on d6 (44); the removed black pawn
            // sits at 44 - 8 = 36, its original file, d5 being 35 only if moving from d... the
            // captured pawn is always the square directly behind the target, to - 8 for white and
            // to + 8 for black.
            b[m.to + if (moving.side == Side.WHITE) -8 else 8] = null
        }
        // The promotion kind is placed when given, otherwise the same kind; this write also
        // overwrites any captured piece on the target.
        b[m.to] = Piece(moving.side, m.promotion ?: moving.kind)
        // castling also relocates the rook
        if (moving.kind == Kind.KING && abs(m.to - m.from) == 2) {
            // Kingside: e1 (4) to g1 (6) moves the rook from 7 to 5. Queenside: e1 to c1 (2) moves
            // it from 0 to 3. The same offsets serve black from 60.
            val rookFrom = if (m.to > m.from) m.from + 3 else m.from - 4
            val rookTo = if (m.to > m.from) m.from + 1 else m.from - 1
            b[rookTo] = b[rookFrom]
            b[rookFrom] = null
        }
        // castling bits: 1 = white kingside, 2 = white queenside, 4 = black kingside, 8 = black queenside
        var cr = p.castling
        // leaving a king's home square, or a rook moving OR being captured on its home square, kills those rights
        when (m.from) { 0 -> cr = cr.clearRights(Position.WQ); 7 -> cr = cr.clearRights(Position.WK)
            // Squares 0, 7, 56 and 63 are the rook corners, mapped to the matching side's right. A
            // king leaving 4 or 60 clears both of that side's bits.
            56 -> cr = cr.clearRights(Position.BQ); 63 -> cr = cr.clearRights(Position.BK); 4 -> cr = cr.clearRights(Position.WK or Position.WQ); 60 -> cr = cr.clearRights(Position.BK or Position.BQ) }
        // This target check catches captures of a rook on its corner; clearing a bit that is
        // already clear changes nothing.
        when (m.to) { 0 -> cr = cr.clearRights(Position.WQ); 7 -> cr = cr.clearRights(Position.WK)
            56 -> cr = cr.clearRights(Position.BQ); 63 -> cr = cr.clearRights(Position.BK) }
        // Only a two-square pawn push sets the en passant square, at the midpoint: e2 (12) to e4
        // (28) gives 20, e3. Every other move resets it to -1.
        val ep = if (moving.kind == Kind.PAWN && abs(m.to - m.from) == 16) (m.to + m.from) / 2 else -1
        // halfmove resets on any pawn move, which also covers en passant, where captured is null.
        // fullmove increases only after black's move.
        return Position(
            board = b, side = p.side.other(), castling = cr, enPassant = ep,
            halfmove = if (moving.kind == Kind.PAWN || captured != null) 0 else p.halfmove + 1,
            fullmove = p.fullmove + if (p.side == Side.BLACK) 1 else 0,
        )
    }

    /**
     * Clears the bits of mask: 15.clearRights(1 or 2) is 12.
     */
    private fun Int.clearRights(mask: Int) = this and mask.inv()

    /**
     * Generates moves for the side to move only, including ones that leave its own king attacked;
     * legalMoves filters those out. Direction arrays hold (file, rank) pairs.
     */
    private fun pseudoMoves(p: Position): List<Move> = buildList {
        for (i in p.board.indices) {
            val piece = p.board[i] ?: continue
            if (piece.side != p.side) continue
            when (piece.kind) {
                Kind.PAWN -> pawns(p, i, piece, this)
                // The knight pairs are the eight (±1,±2) and (±2,±1) jumps. The king reuses the
                // queen's eight directions through jumps, so it steps only one square.
                Kind.KNIGHT -> jumps(p, i, piece, intArrayOf(1, 2, 2, 1, 2, -1, 1, -2, -1, -2, -2, -1, -2, 1, -1, 2), this)
                Kind.BISHOP -> rays(p, i, piece, intArrayOf(1, 1, 1, -1, -1, 1, -1, -1), this)
                Kind.ROOK -> rays(p, i, piece, intArrayOf(1, 0, -1, 0, 0, 1, 0, -1), this)
                Kind.QUEEN -> rays(p, i, piece, intArrayOf(1, 0, -1, 0, 0, 1, 0, -1, 1, 1, 1, -1, -1, 1, -1, -1), this)
                Kind.KING -> {
                    jumps(p, i, piece, intArrayOf(1, 0, -1, 0, 0, 1, 0, -1, 1, 1, 1, -1, -1, 1, -1, -1), this)
                    castles(p, i, piece, this)
                }
            }
        }
    }

    /**
     * f and r are file and rank. d is the forward rank step, +1 for white and -1 for black, so the
     * forward squares are from + d * 8.
     */
    private fun pawns(p: Position, from: Int, piece: Piece, out: MutableList<Move>) {
        val f = from % 8; val r = from / 8
        val d = if (piece.side == Side.WHITE) 1 else -1
        val start = if (piece.side == Side.WHITE) 1 else 6
        val one = from + d * 8
        if (one in 0..63 && p.board[one] == null) {
            pawnsAdd(out, from, one)
            // a two-square push is only legal from the pawn's home rank
            if (r == start && p.board[from + d * 16] == null) out.add(Move(from, from + d * 16))
        }
        for (df in intArrayOf(-1, 1)) {
            val nf = f + df; val to = from + d * 8 + df
            // The nf check stops wrapping: from the a-file, df = -1 would otherwise land on the
            // h-file.
            if (nf !in 0..7 || to !in 0..63) continue
            val target = p.board[to]
            // Diagonal steps are kept only onto an enemy piece or onto the en passant square; an
            // enPassant of -1 never matches, because to is within 0..63.
            if ((target != null && target.side == piece.side.other()) || to == p.enPassant) pawnsAdd(out, from, to)
        }
    }

    /**
     * Arrivals on rank 0 or 7 expand into four moves, one per promotion kind, so perft counts each
     * promotion separately.
     */
    private fun pawnsAdd(out: MutableList<Move>, from: Int, to: Int) {
        if (to / 8 !in 0..7) return
        if (to / 8 == 0 || to / 8 == 7) for (k in listOf(Kind.QUEEN, Kind.ROOK, Kind.BISHOP, Kind.KNIGHT)) out.add(Move(from, to, k))
        else out.add(Move(from, to))
    }

    /**
     * Tries each (file, rank) offset once. Off-board squares and squares holding an own piece are
     * skipped; empty and enemy squares are kept.
     */
    private fun jumps(p: Position, from: Int, piece: Piece, ds: IntArray, out: MutableList<Move>) {
        var i = 0
        while (i < ds.size) {
            val f = from % 8 + ds[i]; val r = from / 8 + ds[i + 1]; i += 2
            if (f !in 0..7 || r !in 0..7) continue
            val to = r * 8 + f; val t = p.board[to]
            if (t == null || t.side != piece.side) out.add(Move(from, to))
        }
    }

    /**
     * Walks each direction square by square, adding empty squares and stopping at the first
     * occupied one, which is added only if it is an enemy. Because i has already advanced by 2,
     * ds[i - 2] and ds[i - 1] hold the current direction.
     */
    private fun rays(p: Position, from: Int, piece: Piece, ds: IntArray, out: MutableList<Move>) {
        var i = 0
        while (i < ds.size) {
            var f = from % 8 + ds[i]; var r = from / 8 + ds[i + 1]; i += 2
            while (f in 0..7 && r in 0..7) {
                val to = r * 8 + f; val t = p.board[to]
                if (t == null || t.side != piece.side) out.add(Move(from, to))
                if (t != null) break
                f += ds[i - 2]; r += ds[i - 1]
            }
        }
    }

    /**
     * Only a king on its home square (4 or 60) that is not in check may castle. The right bit must
     * also be set, the rook must stand on its corner and the squares between must be empty.
     */
    private fun castles(p: Position, from: Int, piece: Piece, out: MutableList<Move>) {
        val home = if (piece.side == Side.WHITE) 4 else 60
        if (from != home || inCheck(p, piece.side)) return
        val (ks, qs) = if (piece.side == Side.WHITE) Position.WK to Position.WQ else Position.BK to Position.BQ
        // king may not pass through (or start on) an attacked square
        if (p.castling and ks != 0 && castlesClear(p, home + 1, home + 2) && !attacked(p, home + 1, piece.side.other()) && !attacked(p, home + 2, piece.side.other()) && p.board[home + 3] == Piece(piece.side, Kind.ROOK)) out.add(Move(home, home + 2))
        // On the queenside, home - 3 must be empty but may be attacked, since the king passes only
        // home - 1 and home - 2.
        if (p.castling and qs != 0 && castlesClear(p, home - 1, home - 2, home - 3) && !attacked(p, home - 1, piece.side.other()) && !attacked(p, home - 2, piece.side.other()) && p.board[home - 4] == Piece(piece.side, Kind.ROOK)) out.add(Move(home, home - 2))
    }

    private fun castlesClear(p: Position, vararg squares: Int) = squares.all { p.board[it] == null }

    /**
     * With no king of that side on the board, indexOfFirst gives -1 and the side counts as not in
     * check.
     */
    private fun inCheck(p: Position, side: Side): Boolean {
        val king = p.board.indexOfFirst { it == Piece(side, Kind.KING) }
        return king >= 0 && attacked(p, king, side.other())
    }

    /** True if any [by] piece currently attacks [target] — attack geometry, not moves. */
    private fun attacked(p: Position, target: Int, by: Side): Boolean {
        // For each attacker, df and dr are the file and rank distances from it to the target.
        val tf = target % 8; val tr = target / 8
        for (i in p.board.indices) {
            val piece = p.board[i] ?: continue
            if (piece.side != by) continue
            val df = tf - i % 8; val dr = tr - i / 8
            when (piece.kind) {
                // A pawn attacks one rank forward for its side and one file to either side,
                // whether or not the target is occupied.
                Kind.PAWN -> if (dr == (if (by == Side.WHITE) 1 else -1) && abs(df) == 1) return true
                // The product is 2 only for 1×2 or 2×1 offsets, the knight pattern.
                Kind.KNIGHT -> if (abs(df) * abs(dr) == 2) return true
                // A Chebyshev distance of 1 covers the eight adjacent squares.
                Kind.KING -> if (max(abs(df), abs(dr)) == 1) return true
                Kind.BISHOP, Kind.ROOK, Kind.QUEEN -> {
                    val diag = abs(df) == abs(dr)
                    val orth = df == 0 || dr == 0
                    if (piece.kind == Kind.BISHOP && !diag) continue
                    if (piece.kind == Kind.ROOK && !orth) continue
                    if (piece.kind == Kind.QUEEN && !diag && !orth) continue
                    // sx and sy are -1, 0 or 1 and step one square toward the target. The loop
                    // checks only squares strictly between the attacker and the target, so a piece
                    // on the target does not block.
                    val sx = Integer.signum(df); val sy = Integer.signum(dr)
                    var f = i % 8 + sx; var r = i / 8 + sy; var blocked = false
                    while (f != tf || r != tr) { if (p.board[r * 8 + f] != null) { blocked = true; break }; f += sx; r += sy }
                    if (!blocked) return true
                }
            }
        }
        return false
    }
}
