/*
 * Lists the possible outcomes ChessEngine.status reports for the side to move.
 */
package ru.dorririx.chess.engine

enum class GameStatus { ONGOING, CHECKMATE, STALEMATE }
