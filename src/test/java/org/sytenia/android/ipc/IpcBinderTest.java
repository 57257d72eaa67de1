/*
 * Checks the stub and proxy pairs of the launcher's binder interfaces: each test implements a
 * stub, wraps it with remote(), and calls it through the proxy asInterface returns. Since the
 * wrapper reports no local interface, every argument and result goes into a Parcel and is read
 * back on the far side. The calls list records what reached each implementation, and its final
 * order shows that callbacks passed as arguments were marshalled too and called back through their
 * own proxies during the outer call.
 */
package org.sytenia.android.ipc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The launcher, the service and a client app talk through proxies that marshal each call into a transact. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IpcBinderTest {

    /** A binder of another process: no local interface, every call goes through transact. */
    private static IBinder remote(final IBinder target) {
        // queryLocalInterface returning null makes asInterface build a proxy instead of handing
        // back the stub; onTransact forwards each code and parcel to the stub's transact, so the
        // stub's own unmarshalling runs.
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return target.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void serverCallsCrossTheBinder() throws Exception {
        final ArrayList<String> calls = new ArrayList<String>();
        ServerInterfaceStub service = new ServerInterfaceStub() {
            public void reset() { calls.add("reset"); }
            public void setLevel(int state) { calls.add("setLevel " + state); }
            public void register(String componentId, String address) { calls.add("register " + componentId + " " + address); }
            public boolean checkAccess(String componentId, String address, int capability) {
                calls.add("checkAccess " + componentId + " " + address + " " + capability);
                // True only for capability 0, so the true seen by the caller came back through the
                // reply parcel.
                return capability == 0;
            }
        };

        ServerInterface proxy = ServerInterfaceStub.asInterface(remote(service));
        // Not the same object: a proxy, not the stub, is answering.
        assertNotSame(service, proxy);
        assertTrue(proxy.checkAccess("kr.dalbevio.physical.hamster", "00:11:22:33:44:55", 0));
        proxy.register("kr.dalbevio.physical.hamster", "00:11:22:33:44:55");
        proxy.setLevel(2);
        proxy.reset();

        // Calls arrive in the order they were made, each with its arguments intact.
        assertEquals("[checkAccess kr.dalbevio.physical.hamster 00:11:22:33:44:55 0, "
                + "register kr.dalbevio.physical.hamster 00:11:22:33:44:55, setLevel 2, reset]", calls.toString());
    }

    @Test
    public void clientCallsAndCallbacksCrossTheBinder() throws Exception {
        final ArrayList<String> calls = new ArrayList<String>();
        ClientInterfaceStub service = new ClientInterfaceStub() {
            public int sendRequest(int command, int arg1, int arg2, Bundle args) {
                // Sum 100 + 1 + 2 + 3 = 106 shows the Bundle and the three ints all crossed.
                return args.getInt("value") + command + arg1 + arg2;
            }
            public void addListener(int modelCode, int index, DataChangedCallback data, DataChangedCallback status) throws RemoteException {
                // Both callbacks are invoked inside addListener, so their records land before
                // anything from later calls.
                data.onDataChanged(new byte[] { 1, 2 }, 5L);
                status.onDataChanged(new byte[] { 3 }, 6L);
            }
            public void removeListener(int modelCode, int index, DataChangedCallback data, DataChangedCallback status) {
                calls.add("removeListener " + modelCode + " " + index);
            }
            public void attach(DataRequestCallback request, ResponseCallback response) throws RemoteException {
                request.notifyReady();
                // requestData(516, 1) returns 516 - 500 + 1 = 17, read back through the callback's
                // reply parcel.
                calls.add("requestData " + request.requestData(516, 1)[0]);
                Bundle config = new Bundle();
                // An int array under the MODEL_CODE key travels back to the client inside a Bundle
                // through onResponse.
                config.putIntArray("org.sytenia.intent.extra.MODEL_CODE", new int[] { 516 });
                response.onResponse(2, 0, 0, config);
            }
            public void detach(DataRequestCallback request, ResponseCallback response) {
                calls.add("detach");
            }
        };
        DataChangedCallback data = DataChangedCallbackStub.asInterface(remote(new DataChangedCallbackStub() {
            public void onDataChanged(byte[] bytes, long timestamp) {
                calls.add("data " + bytes.length + " " + timestamp);
            }
        }));
        DataChangedCallback status = DataChangedCallbackStub.asInterface(remote(new DataChangedCallbackStub() {
            public void onDataChanged(byte[] bytes, long timestamp) {
                calls.add("status " + bytes[0] + " " + timestamp);
            }
        }));
        DataRequestCallback request = DataRequestCallbackStub.asInterface(remote(new DataRequestCallbackStub() {
            public byte[] requestData(int modelCode, int index) {
                return new byte[] { (byte) (modelCode - 500 + index) };
            }
            public void notifyReady() {
                calls.add("notifyReady");
            }
        }));
        // A one-element array so the anonymous callback can store what it receives while the local
        // itself stays final.
        final int[][] received = new int[1][];
        ResponseCallback response = ResponseCallbackStub.asInterface(remote(new ResponseCallbackStub() {
            public void onResponse(int type, int arg1, int arg2, Bundle config) {
                calls.add("onResponse " + type);
                received[0] = config.getIntArray("org.sytenia.intent.extra.MODEL_CODE");
            }
        }));

        ClientInterface proxy = ClientInterfaceStub.asInterface(remote(service));
        Bundle args = new Bundle();
        args.putInt("value", 100);
        assertEquals(106, proxy.sendRequest(1, 2, 3, args));
        proxy.addListener(516, 0, data, status);
        proxy.attach(request, response);
        proxy.removeListener(516, 0, data, status);
        proxy.detach(request, response);

        // Trace: addListener gives "data 2 5" and "status 3 6"; attach gives notifyReady,
        // requestData 17 and onResponse 2; then the two plain calls follow.
        assertEquals("[data 2 5, status 3 6, notifyReady, requestData 17, onResponse 2, removeListener 516 0, detach]",
                calls.toString());
        assertArrayEquals(new int[] { 516 }, received[0]);
    }
}
