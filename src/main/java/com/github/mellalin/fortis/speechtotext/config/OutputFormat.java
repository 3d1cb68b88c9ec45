/*
 * Lists the two output formats, each carrying its lowercase string form.
 */
package com.github.mellalin.fortis.speechtotext.config;

public enum OutputFormat {
    SIMPLE   ("simple"),
    DETAILED ("detailed");

    public final String value;

    OutputFormat(String value) {
        this.value = value;
    }
}
