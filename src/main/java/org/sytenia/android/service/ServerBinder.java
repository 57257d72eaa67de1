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
    public void setLevel(int agentId) {
        hardwareService.hardwareManager.sendState(agentId);
    }

    @Override
    public void register(String deviceName, String deviceAddress) {
        hardwareService.hardwareManager.removeDevice(deviceName, deviceAddress);
    }

    @Override
    public boolean checkAccess(String packageName, String className, int accessFlag) {
        return hardwareService.hardwareManager.addDevice(packageName, className, accessFlag);
    }
}
