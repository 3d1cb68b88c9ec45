/*
 * Settings holder for logging, with a tag, a file limit of 3, a size of 5, the folder "logs" and
 * an enabled flag that starts off; Lombok generates the annotated accessors.
 */
package com.welnonix.lib_base.logging;

import lombok.Getter;
import lombok.Setter;

public class LogConfig
{
    public String getFolder()
    {
        return folder;
    }

    public void setFolder(String folder)
    {
        this.folder = folder;
    }

    @Getter
    @Setter
    public String tag;

    @Getter
    @Setter
    public int maxFiles = 3;

    @Getter
    @Setter
    public int maxSize = 5;

    public String folder = "logs";

    @Getter
    @Setter
    public boolean enabled = false;
}
