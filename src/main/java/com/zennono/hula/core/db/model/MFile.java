package com.zennono.hula.core.db.model;

/**
 * A file that was uploaded (fromType 1) or downloaded (2, 3): its local path and where it came
 * from. The task id is the file's address on the file server.
 */
public class MFile extends DBModel {
    private static final long serialVersionUID = -1402356911657372280L;

    /**
     * The task id is text, not a number.
     */
    private String taskId;
    private String filePath;
    private String fromPath;
    private int fromType;
    private String fileName;
    /**
     * fileSize and loaded are longs, so byte counts above the int range fit.
     */
    private long fileSize;
    private String fileSuffix;
    private int fileType;
    private String fileGroup;
    private long loaded;
    /**
     * With no constructor, a new MFile starts with null text fields, 0 numbers and finish false.
     */
    private boolean finish;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * fromPath, fromType, fileGroup, loaded and finish have setters but no getters in this class.
     */
    public void setFromPath(String fromPath) {
        this.fromPath = fromPath;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setFileGroup(String fileGroup) {
        this.fileGroup = fileGroup;
    }

    public void setLoaded(long loaded) {
        this.loaded = loaded;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
