/*
 * Subclasses the Toutiao downloader service unchanged, under this package's own name.
 */
package com.dorvalio.sdk.service;

import com.ss.android.socialbase.downloader.downloader.DownloadService;

public class ToutiaoService extends DownloadService {
}
