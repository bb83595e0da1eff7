package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for a FileDownloader task, under the single-letter names the project calls: a(path)
 * sets the target file, a(listener) the listener, d() starts. It downloads the URL to the path
 * over HTTP on a background thread and tells the listener on the main thread: pending, progress,
 * block complete, completed, or error.
 */
public class a_2 {

    private final String url;
    private String path;
    private c listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    a_2(String url) {
        this.url = url;
    }

    public a_2 a(String path) {
        this.path = path;
        return this;
    }

    public a_2 a(c listener) {
        this.listener = listener;
        return this;
    }

    public int d() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "a_2-download").start();
        return url.hashCode();
    }

    private void download() {
        final a_2 task = this;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            final long total = connection.getContentLengthLong();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.a(task, 0L, total);
                }
            });
            File file = new File(path);
            file.getParentFile().mkdirs();
            long soFar = 0;
            // Each start writes the file again from byte zero; FileDownloader itself can resume a
            // partial file.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    soFar += read;
                    final long done = soFar;
                    // One progress callback is posted per buffer read; FileDownloader itself
                    // limits how often progress is reported.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.b(task, done, total);
                        }
                    });
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.a(task);
                    listener.b(task);
                }
            });
        } catch (final IOException | RuntimeException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.a(task, e);
                }
            });
        }
    }

    private void post(Runnable runnable) {
        main.post(runnable);
    }
}
