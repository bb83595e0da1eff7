package okhttp3;

/**
 * Stand-in for the HTTP client type FileDownloader's client maker returns, under its
 * single-letter name; the stand-in downloads with HttpURLConnection instead.
 */
public class r {
}
