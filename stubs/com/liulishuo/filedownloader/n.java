package com.liulishuo.filedownloader;

/**
 * Stand-in for FileDownloader's entry point, under the single-letter names the project calls:
 * n.a() is the downloader, a(url) creates a task.
 */
public class n {

    private static final n instance = new n();

    public static n a() {
        return instance;
    }

    public a_2 a(String url) {
        return new a_2(url);
    }
}
