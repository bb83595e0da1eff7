package com.liulishuo.filedownloader;

/**
 * Stand-in for FileDownloader's listener, under the single-letter names the project overrides:
 * a(task, soFar, total) pending, b(task, soFar, total) progress, a(task) block complete, b(task)
 * completed, a(task, error) error, c(task, soFar, total) paused, c(task) warn, and the int forms.
 */
public abstract class c {

    protected abstract void a(a_2 task, long soFarBytes, long totalBytes);

    protected abstract void b(a_2 task, long soFarBytes, long totalBytes);

    protected abstract void c(a_2 task, long soFarBytes, long totalBytes);

    protected abstract void a(a_2 task);

    protected abstract void b(a_2 task);

    protected abstract void c(a_2 task);

    protected abstract void a(a_2 task, Throwable e);

    protected abstract void a(a_2 task, int soFarBytes, int totalBytes);

    protected abstract void b(a_2 task, int soFarBytes, int totalBytes);

    protected abstract void c(a_2 task, int soFarBytes, int totalBytes);
}
