/*
 * Lists the six piece types used by Piece, Move promotions and move generation.
 */
package ru.dorririx.chess.engine

enum class Kind { PAWN, KNIGHT, BISHOP, ROOK, QUEEN, KING }
