package org.sytenia.android.service;

import android.os.Bundle;

import org.sytenia.android.ipc.ClientInterfaceStub;
import org.sytenia.android.ipc.DataChangedCallback;
import org.sytenia.android.ipc.DataRequestCallback;
import org.sytenia.android.ipc.ResponseCallback;

class ClientBinder extends ClientInterfaceStub {
    final HardwareService hardwareService;

    ClientBinder(HardwareService service) {
        this.hardwareService = service;
    }

    @Override
    public int sendRequest(int agentId, int hardwareIndex, int requestType, Bundle requestArgs) {
        return hardwareService.hardwareManager.handleCommand(agentId, hardwareIndex, requestType, requestArgs);
    }

    @Override
    public void addListener(int agentId, int hardwareIndex, DataChangedCallback dataListener, DataChangedCallback statusListener) {
        hardwareService.hardwareManager.addListener(agentId, hardwareIndex, dataListener, statusListener);
    }

    @Override
    public void attach(DataRequestCallback requestCallback, ResponseCallback mapCallback) {
        hardwareService.hardwareManager.registerService(requestCallback, mapCallback);
    }

    @Override
    public void removeListener(int agentId, int hardwareIndex, DataChangedCallback dataListener, DataChangedCallback statusListener) {
        hardwareService.hardwareManager.removeListener(agentId, hardwareIndex, dataListener, statusListener);
    }

    @Override
    public void detach(DataRequestCallback requestCallback, ResponseCallback mapCallback) {
        hardwareService.hardwareManager.unregisterService(requestCallback, mapCallback);
    }
}
