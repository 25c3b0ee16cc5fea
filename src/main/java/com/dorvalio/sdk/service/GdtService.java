/*
 * Subclasses the GDT download service unchanged, under this package's own name.
 */
package com.dorvalio.sdk.service;

import com.qq.e.comm.DownloadService;

public class GdtService extends DownloadService {
}
