package org.sytenia.android.widget;

/**
 * Marker for views that scale their own padding; when a parent's children
 * are scaled, the padding of such views is left untouched.
 */
public interface Scalable {

}
