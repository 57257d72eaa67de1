/*
 * Keeps one capability's hardware list and applies connect, stop, add and remove to it, recounting
 * the model counters after each membership change. Effects on the connection side are posted to
 * the background worker as tasks on the shared connector. Starting marks items with secondary
 * value 1, which the connector's dispatch turns into access checks; stopping marks them 4 and
 * registers each with the service. buildState packs the list into a Bundle of parallel arrays and
 * reuses the previous Bundle when nothing has changed since the last call. Subclasses supply the
 * capability through getCapability.
 */
package org.sytenia.android.manager;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

import org.sytenia.android.application.BackgroundWorker;
import org.sytenia.android.compat.HardwareList;
import org.sytenia.android.hardware.HardwareItem;

public abstract class HardwareManagerBase {
    private final HardwareManager manager;
    private final HardwareList hardwareList;
    /**
     * Recomputed from the whole list after every add, remove and replace.
     */
    private final ModelCounterSet modelCounters;
    private final HardwareConnector connector;
    /**
     * Set by any membership change and cleared by buildState; together with cachedState it decides
     * whether buildState rebuilds.
     */
    private boolean dirty;
    private Bundle cachedState;

    protected HardwareManagerBase(HardwareManager manager, HardwareConnector connector) {
        hardwareList = new HardwareList(new ArrayList());
        modelCounters = new ModelCounterSet();
        this.manager = manager;
        this.connector = connector;
    }

    /**
     * A null component id or address returns null without searching; otherwise a linear scan
     * returns the first item matching all three fields.
     */
    public HardwareItem findHardware(String componentId, String address, int capability) {
        if (componentId == null || address == null) {
            return null;
        }
        HardwareList items = hardwareList;
        for (int i = 0, size = items.size(); i < size; i++) {
            HardwareItem item = (HardwareItem) items.get(i);
            if (componentId.equals(item.getComponentId())
                    && address.equals(item.getAddress())
                    && capability == item.getCapability()) {
                return item;
            }
        }
        return null;
    }

    public void reset() {
        hardwareList.clear();
        modelCounters.clear();
        dirty = false;
        cachedState = null;
    }

    /**
     * Forwards to the manager under this subclass's capability.
     */
    public void updateState(int state) {
        manager.updateHardwareValue(getCapability(), state);
    }

    /**
     * Null is ignored; otherwise the list is cleared and refilled, and the state is marked dirty.
     */
    public void replaceHardware(ArrayList hardwareList) {
        if (hardwareList == null) return;
        dirty = true;
        HardwareList items = this.hardwareList;
        items.clear();
        items.addAll(hardwareList);
        modelCounters.recount(items);
    }

    protected void notifyChanged(HardwareItem item) {
        BackgroundWorker.post(new HardwareChangeTask(connector, item));
    }

    protected void notifyChangedList(HardwareList list) {
        BackgroundWorker.post(new HardwareChangeTask(connector, list));
    }

    protected abstract int getCapability();

    /**
     * Value 4 is set before the item leaves the list. The stop task then registers the item with
     * the service rather than running an access check.
     */
    public void stopHardware(HardwareItem hardwareItem) {
        if (hardwareItem != null) {
            hardwareItem.setSecondaryValue(4);
            removeHardware(hardwareItem);
            BackgroundWorker.post(new HardwareStopTask(connector, hardwareItem));
        }
    }

    /**
     * Equal items are not added twice, but the counters are recounted and the state marked dirty
     * either way.
     */
    public void addHardware(HardwareItem hardwareItem) {
        if (hardwareItem == null) return;
        dirty = true;
        if (!hardwareList.contains(hardwareItem)) {
            hardwareList.add(hardwareItem);
        }
        modelCounters.recount(hardwareList);
    }

    protected void removeHardware(HardwareItem hardwareItem) {
        if (hardwareItem == null) return;
        dirty = true;
        hardwareList.remove(hardwareItem);
        modelCounters.recount(hardwareList);
    }

    /**
     * An empty list posts nothing. Otherwise every item is marked 4, and the stop task copies the
     * list when it is constructed here, so later membership changes do not alter what it sends.
     */
    public void stopAll() {
        if (hardwareList.isEmpty()) {
            return;
        }
        Iterator it = hardwareList.iterator();
        while (it.hasNext()) {
            ((HardwareItem) it.next()).setSecondaryValue(4);
        }
        BackgroundWorker.post(new HardwareStopTask(connector, hardwareList));
    }

    /**
     * Requires both a component id and an address. Value 1 makes the connector's dispatch run an
     * access check for the item, binding the service first if it is not yet bound.
     */
    public boolean connectHardware(HardwareItem hardwareItem) {
        if (hardwareItem != null) {
            String componentId = hardwareItem.getComponentId();
            String address = hardwareItem.getAddress();
            if (componentId != null && address != null) {
                hardwareItem.setSecondaryValue(1);
                addHardware(hardwareItem);
                notifyChanged(hardwareItem);
                return true;
            }
        }
        return false;
    }

    /**
     * Marks every item 1 so dispatch sends each one to an access check; the change task copies the
     * list at construction.
     */
    public void startAll() {
        if (hardwareList.isEmpty()) {
            return;
        }
        Iterator it = hardwareList.iterator();
        while (it.hasNext()) {
            ((HardwareItem) it.next()).setSecondaryValue(1);
        }
        notifyChangedList(hardwareList);
    }

    public HardwareList getHardwareList() {
        return hardwareList;
    }

    public int getHardwareCount() {
        return hardwareList.size();
    }

    /**
     * A rebuild is needed when there is no cache, the list is dirty, or any item reports a change.
     * The loop visits every item, so all change flags are cleared even after the first hit.
     * Unchanged calls return the same cached Bundle instance.
     */
    public Bundle buildState() {
        boolean changed = cachedState == null ? true : dirty;
        HardwareList items = hardwareList;
        Iterator it = items.iterator();
        while (it.hasNext()) {
            HardwareItem item = (HardwareItem) it.next();
            if (item.isChanged()) {
                item.clearChanged();
                changed = true;
            }
        }
        dirty = false;
        if (!changed) {
            return cachedState;
        }
        // The arrays are parallel by list index; a null item leaves its slot at the array default.
        int size = items.size();
        int[] versions = new int[size];
        int[] indices = new int[size];
        int[] icons = new int[size];
        String[] names = new String[size];
        String[] addresses = new String[size];
        int[] states = new int[size];
        Bundle configs = new Bundle();
        for (int i = 0; i < size; i++) {
            HardwareItem item = (HardwareItem) items.get(i);
            if (item != null) {
                versions[i] = item.getVersion();
                indices[i] = item.getPrimaryValue();
                icons[i] = 0;
                names[i] = "";
                addresses[i] = item.getAddress();
                states[i] = item.getSecondaryValue();
                // The config key joins version and primary value, so version 3 and index 7 give
                // "3_7". Two items with the same pair share one key, and the later item's extras
                // replace the earlier ones.
                String key = new StringBuilder(String.valueOf(versions[i])).append("_").append(indices[i]).toString();
                configs.putBundle(key, item.getExtras());
            }
        }
        Bundle result = new Bundle();
        result.putIntArray("org.sytenia.intent.extra.MODEL_CODE", versions);
        result.putIntArray("org.sytenia.intent.extra.HARDWARE_INDEX", indices);
        result.putIntArray("org.sytenia.intent.extra.HARDWARE_ICON", icons);
        result.putStringArray("org.sytenia.intent.extra.HARDWARE_NAME", names);
        result.putStringArray("org.sytenia.intent.extra.HARDWARE_ADDRESS", addresses);
        result.putIntArray("org.sytenia.intent.extra.CONNECTION_STATE", states);
        result.putBundle("org.sytenia.intent.extra.HARDWARE_CONFIG", configs);
        cachedState = result;
        return result;
    }

    /**
     * Returns true at the first item with value 1 or 3; returns false for an empty list or when no
     * item matches.
     */
    public boolean hasActiveHardware() {
        Iterator it = hardwareList.iterator();
        while (true) {
            if (!it.hasNext()) {
                return false;
            }
            HardwareItem hardwareItem = (HardwareItem) it.next();
            int secondaryValue = hardwareItem.getSecondaryValue();
            if (secondaryValue == 1 || secondaryValue == 3) {
                return true;
            }
        }
    }
}
