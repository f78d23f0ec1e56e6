/*
 * Pairs a side with a kind as an immutable value; equality compares both.
 */
package ru.dorririx.chess.engine

data class Piece(val side: Side, val kind: Kind)
