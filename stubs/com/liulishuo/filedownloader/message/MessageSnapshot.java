package com.liulishuo.filedownloader.message;

/**
 * Stand-in for FileDownloader's task state message; the stand-in keeps no snapshots.
 */
public class MessageSnapshot {
}
