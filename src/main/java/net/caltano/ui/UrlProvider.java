package net.caltano.ui;

/**
 * Single-method interface; implementers supply a URL through getUrl.
 */
public interface UrlProvider {
    String getUrl();
}
