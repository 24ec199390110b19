/*
 * Checks the inject and injectOrNull property delegates against ServiceManager. A registered Probe
 * comes back as the very instance put in, while Absent, never registered, reads as null instead of
 * throwing.
 */
package com.galnotra.sdk.base.spi

import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class InjectTest {

    interface Probe
    interface Absent

    @Test
    fun injectReadsTheRegisteredServiceAndInjectOrNullReadsNullWhenNoneIs() {
        val probe = object : Probe {}
        ServiceManager.getInstance().put(ServiceProvider(Probe::class.java, value = probe))
        val service by inject<Probe>()
        val missing by injectOrNull<Absent>()
        assertSame(probe, service)
        assertNull(missing)
    }
}
