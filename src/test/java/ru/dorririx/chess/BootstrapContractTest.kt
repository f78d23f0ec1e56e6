/*
 * Checks that BootstrapContract accepts the full set of StageOneCapability entries and rejects
 * that set once OFFLINE_ONLY is removed.
 */
package ru.dorririx.chess

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BootstrapContractTest {
    @Test
    fun satisfiedOnlyByEveryCapability() {
        val all = StageOneCapability.entries.toSet()
        assertTrue(BootstrapContract.isSatisfiedBy(all))
        assertFalse(BootstrapContract.isSatisfiedBy(all - StageOneCapability.OFFLINE_ONLY))
    }
}
