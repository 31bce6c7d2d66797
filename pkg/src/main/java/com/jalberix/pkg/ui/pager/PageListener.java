/*
 * Receives the full current set of checked apps for one tab, keyed by package name.
 */
package com.jalberix.pkg.ui.pager;

import com.jalberix.pkg.ui.model.ClipEntry;

import java.util.Map;

public interface PageListener {
    void putData(int tabIndex, Map<String, ClipEntry> clipData);
}
