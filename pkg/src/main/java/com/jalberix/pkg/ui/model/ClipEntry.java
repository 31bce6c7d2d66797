/*
 * Immutable row for one installed app: label, version name and package name.
 */
package com.jalberix.pkg.ui.model;

public class ClipEntry {
    private final String name;
    private final String versionName;
    private final String packageName;

    public ClipEntry(String name, String versionName, String packageName) {
        this.name = name;
        this.versionName = versionName;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return name;
    }
}
