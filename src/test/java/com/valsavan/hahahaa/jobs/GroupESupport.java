/*
 * One helper for the upload, my-audios, settings and mood tests: a plain GET of a path on the
 * local server at port 8089, returning its body as bytes.
 */
package com.valsavan.hahahaa.jobs;

import static com.valsavan.hahahaa.jobs.JobsSupport.read;

import java.net.HttpURLConnection;
import java.net.URL;

/** Helpers of the upload, my-audios, settings and mood tests (jobs 17 to 20). */
final class GroupESupport {

    static final String BASE = "http://localhost:8089/";

    private GroupESupport() {
    }

    /** GET of a server path; null on an error status. */
    static byte[] get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        try {
            // Any status other than 200, redirects included, gives null instead of a body.
            if (c.getResponseCode() != 200) {
                return null;
            }
            return read(c.getInputStream());
        } finally {
            // The connection is closed on every path, including the early null return.
            c.disconnect();
        }
    }
}
