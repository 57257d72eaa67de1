/*
 * Static lookup tables that map a component id key to a device menu and a firmware panel. register
 * stores both under one key, replacing any earlier pair, and the getters return null for an
 * unknown key.
 */
package org.sytenia.android.hardware;

import java.util.HashMap;

public final class HardwareRegistry {
    private static final HashMap menus = new HashMap();
    private static final HashMap panels = new HashMap();

    public static void clear() {
        menus.clear();
        panels.clear();
    }

    public static void register(final String key, final HardwareMenu menu, final FirmwareSettingView panel) {
        menus.put(key, menu);
        panels.put(key, panel);
    }

    public static HardwareMenu getMenu(final String key) {
        return (HardwareMenu)menus.get(key);
    }

    public static FirmwareSettingView getPanel(final String key) {
        return (FirmwareSettingView)panels.get(key);
    }
}
