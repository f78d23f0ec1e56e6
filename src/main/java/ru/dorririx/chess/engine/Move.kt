package ru.dorririx.chess.engine

/** A single move. [promotion] is required exactly when a pawn reaches the last rank. */
data class Move(val from: Int, val to: Int, val promotion: Kind? = null)
