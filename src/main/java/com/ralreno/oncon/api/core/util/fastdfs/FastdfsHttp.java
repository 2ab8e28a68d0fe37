package com.ralreno.oncon.api.core.util.fastdfs;

/** The file server's upload and download addresses. */
public class FastdfsHttp {
    public static String UPLOAD_URL;
    public static String DOWNLOAD_URL;
}
