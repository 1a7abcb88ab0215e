/*
 * Pairs a FileInfo with an operation code; both start as null and 0 until set, and nothing here
 * checks the code.
 */
package com.lanvifen.bean;

/**
 * One job for com.task.MediaTask: a device file and what to do with it (MediaTask.OP_*).
 */
public class MediaTaskInfo {
    private FileInfo info;
    private int op;

    public FileInfo getInfo() { return info; }
    public void setInfo(FileInfo info) { this.info = info; }
    public int getOp() { return op; }
    public void setOp(int op) { this.op = op; }
}
