/*
 * Pairs a label with a package name; toString gives the label, which is the text ArrayAdapter
 * shows in each row.
 */
package com.quadetor.pkgviewer.ui.model;

public class AppEntry {
	private final String name;
	private final String packageName;

	public AppEntry(String name, String packageName) {
		this.name = name;
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	@Override
	public String toString() {
		return name;
	}
}
