/*
 * The two sides of a game, where other gives the opponent.
 */
package ru.dorririx.chess.engine

enum class Side {
    WHITE,
    BLACK;

    fun other(): Side = if (this == WHITE) BLACK else WHITE
}
