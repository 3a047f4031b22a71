/*
 * Holds a title and a finished flag for one resource, exposed as isChecked and setChecked, plus a
 * local path that only setFilePath writes.
 */
package com.dortera.starvideo.small.mall;

public class ResourceState {
    private String localPath;
    private String title;
    private boolean isFinished;

    public void setFilePath(String localPath) {
        this.localPath = localPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the isFinished field, which only setChecked changes.
     */
    public boolean isChecked() {
        return isFinished;
    }

    public void setChecked(boolean isFinished) {
        this.isFinished = isFinished;
    }

}
