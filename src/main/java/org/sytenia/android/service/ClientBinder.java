/*
 * Forwards calls from bound client processes to the HardwareManager held by the owning
 * HardwareService, passing each argument through unchanged. Clients use sendRequest for commands,
 * addListener and removeListener for data and status callbacks, and attach and detach to register
 * and unregister their request and response callbacks. Every method reads the manager from the
 * service field at call time, so the service must have set that field in onCreate before the first
 * client call.
 */
package org.sytenia.android.service;

import android.os.Bundle;

import org.sytenia.android.ipc.ClientInterfaceStub;
import org.sytenia.android.ipc.DataChangedCallback;
import org.sytenia.android.ipc.DataRequestCallback;
import org.sytenia.android.ipc.ResponseCallback;

class ClientBinder extends ClientInterfaceStub {
    /**
     * Owning service; its package-private hardwareManager field is read on every call rather than
     * cached here.
     */
    final HardwareService hardwareService;

    ClientBinder(HardwareService service) {
        this.hardwareService = service;
    }

    @Override
    public int sendRequest(int command, int arg1, int arg2, Bundle args) {
        // The manager's result goes back to the caller as is; this class adds no checks or
        // translation.
        return hardwareService.hardwareManager.handleCommand(command, arg1, arg2, args);
    }

    @Override
    public void addListener(int modelCode, int index, DataChangedCallback dataListener, DataChangedCallback statusListener) {
        hardwareService.hardwareManager.addListener(modelCode, index, dataListener, statusListener);
    }

    @Override
    public void attach(DataRequestCallback requestCallback, ResponseCallback responseCallback) {
        hardwareService.hardwareManager.registerService(requestCallback, responseCallback);
    }

    @Override
    public void removeListener(int modelCode, int index, DataChangedCallback dataListener, DataChangedCallback statusListener) {
        hardwareService.hardwareManager.removeListener(modelCode, index, dataListener, statusListener);
    }

    @Override
    public void detach(DataRequestCallback requestCallback, ResponseCallback responseCallback) {
        hardwareService.hardwareManager.unregisterService(requestCallback, responseCallback);
    }
}
