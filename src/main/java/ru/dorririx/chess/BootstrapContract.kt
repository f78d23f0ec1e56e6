/*
 * Checks whether a capability set contains every StageOneCapability value, since all of them are
 * required.
 */
package ru.dorririx.chess

object BootstrapContract {
    val requiredCapabilities: Set<StageOneCapability> = StageOneCapability.entries.toSet()

    fun isSatisfiedBy(capabilities: Set<StageOneCapability>): Boolean =
        capabilities.containsAll(requiredCapabilities)
}
