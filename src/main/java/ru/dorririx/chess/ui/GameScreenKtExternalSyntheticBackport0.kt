/*
 * Declares an empty internal object with no members in the UI package.
 */
package ru.dorririx.chess.ui

internal object GameScreenKtExternalSyntheticBackport0
