/*
 * Holds a chess position as a 64-entry board indexed rank * 8 + file, with a1 at 0 and h8 at 63,
 * plus the side to move, a castling bit mask, the en passant square (-1 for none) and the move
 * counters. fromFen builds one from six-field FEN text, reading ranks from the eighth down, while
 * square and name convert between algebraic names and board indices.
 */
package ru.dorririx.chess.engine

data class Position(
    val board: Array<Piece?>,
    val side: Side,
    val castling: Int,
    val enPassant: Int = -1,
    val halfmove: Int = 0,
    val fullmove: Int = 1
) {
    companion object {
        // Castling rights bit flags
        const val WK = 1
        const val WQ = 2
        const val BK = 4
        const val BQ = 8

        /**
         * Parsed from FEN once, when the companion object is first initialized.
         */
        val INITIAL = fromFen("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")

        fun fromFen(fen: String): Position {
            val fields = fen.trim().split(Regex("\\s+"))
            require(fields.size == 6) { "FEN must have six fields" }
            val board = arrayOfNulls<Piece>(64)
            val ranks = fields[0].split('/')
            require(ranks.size == 8) { "FEN must have eight ranks" }
            for ((row, text) in ranks.withIndex()) {
                var column = 0
                for (character in text) {
                    if (character.isDigit()) {
                        column += character.digitToInt()
                    } else {
                        // Checked before writing, so a ninth piece in a rank fails here instead of
                        // landing on the next rank's a-file.
                        require(column < 8) { "invalid FEN rank" }
                        val kind = when (character.lowercaseChar()) {
                            'k' -> Kind.KING
                            'q' -> Kind.QUEEN
                            'r' -> Kind.ROOK
                            'b' -> Kind.BISHOP
                            'n' -> Kind.KNIGHT
                            'p' -> Kind.PAWN
                            else -> error("invalid FEN piece")
                        }
                        val side = if (character.isUpperCase()) Side.WHITE else Side.BLACK
                        // FEN lists the eighth rank first, so row 0 maps to board rank 7; for
                        // example, row 0, column 4 gives index 60, which is e8.
                        board[(7 - row) * 8 + column] = Piece(side, kind)
                        column++
                    }
                }
                // Digits can overshoot or fall short, so only an exact total of eight columns is
                // accepted.
                require(column == 8) { "invalid FEN rank width" }
            }
            // Flags are OR-ed together, so "KQkq" gives 15, "-" gives 0, and a repeated letter
            // changes nothing.
            val castling = fields[2].fold(0) { value, character ->
                value or when (character) {
                    '-' -> 0
                    'K' -> WK
                    'Q' -> WQ
                    'k' -> BK
                    'q' -> BQ
                    else -> error("invalid castling")
                }
            }
            return Position(
                board,
                if (fields[1] == "w") Side.WHITE else Side.BLACK,
                castling,
                square(fields[3]),
                fields[4].toInt(),
                fields[5].toInt()
            )
        }

        fun square(name: String): Int {
            if (name == "-") return -1
            require(name.length == 2 && name[0] in 'a'..'h' && name[1] in '1'..'8') { "invalid square" }
            // For example, "e3" gives 4 + 2 * 8 = 20.
            return name[0] - 'a' + (name[1] - '1') * 8
        }

        /**
         * The inverse of square: 20 gives "e3". The index is not range-checked.
         */
        fun name(square: Int): String = "${'a' + square % 8}${'1' + square / 8}"
    }
}
