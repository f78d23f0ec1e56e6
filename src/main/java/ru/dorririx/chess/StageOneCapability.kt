/*
 * Lists the capabilities that BootstrapContract requires in full.
 */
package ru.dorririx.chess

enum class StageOneCapability {
    NATIVE_COMPOSE,
    OFFLINE_ONLY,
    NO_WEB_RUNTIME,
    NO_ANALYTICS,
}
