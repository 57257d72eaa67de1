/*
 * Calls the static register method of nine device modules in a fixed order, so that all device
 * registration happens in one place.
 */
package org.sytenia.android.application;

import kr.dalbevio.physical.albert.ai.AlbertAiRegistrar;
import kr.dalbevio.physical.albert.school.DeviceRegistrar;
import kr.dalbevio.physical.albert.audio.AlbertRegistry;
import kr.dalbevio.physical.brown.BrownModule;
import kr.dalbevio.physical.hamster.HamsterModule;
import kr.dalbevio.physical.hamster.control.Registrar;
import kr.dalbevio.physical.sally.SallyModule;
import kr.dalbevio.physical.turtle.TurtleModule;
import kr.dalbevio.physical.zerone.ZeroneRegistrar;

final class DeviceLibraryInitializer {
    /**
     * An exception thrown by any register call stops the calls after it from running.
     */
    static void initialize() {
        HamsterModule.register();
        Registrar.register();
        TurtleModule.register();
        ZeroneRegistrar.register();
        DeviceRegistrar.register();
        AlbertRegistry.register();
        AlbertAiRegistrar.register();
        SallyModule.register();
        BrownModule.register();
    }
}
