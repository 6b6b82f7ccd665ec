/*
 * Provides one process-wide S3 client with path-style addressing and a fixed endpoint, and wraps
 * it in a TransferUtility for transfers. getInstance creates the client on its first call.
 * Credentials passed on later calls are ignored, so the first caller decides them.
 */
package com.valsavan.hahahaa.api;

import android.content.Context;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

/**
 * The S3 client of the media bucket, pointed at the local server with path-style addresses
 * (http://localhost:8089/<bucket>/<key>). One client serves the whole app.
 */
public class S3Client extends AmazonS3Client {

    private static final String ENDPOINT = "http://localhost:8089";
    private static S3Client instance;

    private S3Client(String accessKey, String secretKey) {
        // The endpoint set next overrides the host, so the region here serves request signing.
        super(new BasicAWSCredentials(accessKey, secretKey), Region.getRegion(Regions.US_EAST_1));
        setEndpoint(ENDPOINT);
        // Path-style puts the bucket in the path instead of the host name, which a single-host
        // endpoint needs.
        setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
    }

    /**
     * The client made with the first credentials given.
     */
    public static synchronized S3Client getInstance(Context context, String accessKey, String secretKey) {
        if (instance == null) {
            instance = new S3Client(accessKey, secretKey);
        }
        return instance;
    }

    public static TransferUtility getTransferUtility(Context context, String accessKey, String secretKey) {
        // Each call builds a new TransferUtility, but all of them share the one client; the
        // application context keeps no activity alive.
        return TransferUtility.builder()
                .context(context.getApplicationContext())
                .s3Client(getInstance(context, accessKey, secretKey))
                .build();
    }
}
