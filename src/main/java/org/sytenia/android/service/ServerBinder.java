/*
 * Server-side binder whose methods each pass their arguments to the service's hardwareManager.
 * reset starts all devices, setLevel sends a state, register calls removeDevice, and checkAccess
 * returns the result of addDevice.
 */
package org.sytenia.android.service;

import org.sytenia.android.ipc.ServerInterfaceStub;

class ServerBinder extends ServerInterfaceStub {
    final HardwareService hardwareService;

    ServerBinder(HardwareService service) {
        this.hardwareService = service;
    }

    @Override
    public void reset() {
        hardwareService.hardwareManager.startAll();
    }

    @Override
    public void setLevel(int state) {
        hardwareService.hardwareManager.sendState(state);
    }

    @Override
    public void register(String componentId, String address) {
        hardwareService.hardwareManager.removeDevice(componentId, address);
    }

    @Override
    public boolean checkAccess(String componentId, String address, int capability) {
        return hardwareService.hardwareManager.addDevice(componentId, address, capability);
    }
}
