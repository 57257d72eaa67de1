/*
 * Static registry of RequirementItem objects, grouped by model id and also kept in one list in
 * registration order. register appends each item to both. getRequirements returns the live group
 * for a key, or null when the key is null or unknown.
 */
package org.sytenia.android.requirement;

import java.util.ArrayList;
import java.util.HashMap;

public final class RequirementRegistry {
    private static final ArrayList all = new ArrayList();
    private static final HashMap requirementsByKey = new HashMap();

    public static ArrayList getRequirements(final String key) {
        return (key == null) ? null : (ArrayList)requirementsByKey.get(key);
    }

    public static void clear() {
        requirementsByKey.clear();
        all.clear();
    }

    /**
     * Duplicate registrations are kept, so the same item appears twice in both its group and the
     * full list.
     */
    public static void register(final RequirementItem requirement) {
        if (requirement == null) return;

        final String key = requirement.getModelId();
        ArrayList requirements = (ArrayList)requirementsByKey.get(key);
        if (requirements == null) {
            requirements = new ArrayList();
            requirementsByKey.put(key, requirements);
        }

        requirements.add(requirement);
        all.add(requirement);
    }

    public static ArrayList getAll() {
        return all;
    }
}
