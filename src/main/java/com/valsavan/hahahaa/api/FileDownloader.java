/*
 * Copies files to external storage. downloadFile copies an existing local file into a folder
 * chosen by media type, and writeResponseToFile streams an HTTP response body into the activity's
 * app-specific external files directory. Only writeResponseToFile needs the Activity; the
 * no-argument constructor leaves it null. Both methods catch IOException instead of throwing it.
 */
package com.valsavan.hahahaa.api;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.facebook.FacebookSdk;

import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDownloader {
    private Activity activity;
    private static final String TAG = "g";

    public FileDownloader(Activity activity) {
        this.activity = activity;
    }

    public FileDownloader() {
    }

    /**
     * Reads from the Uri's path and writes to Hahahaa/Hahahaa-Audio as an mp3 or
     * Hahahaa/Hahahaa-GIF as a gif, overwriting any existing file. Example: audioId "42" with type
     * "gif" becomes 42.gif in the GIF folder.
     */
    public void downloadFile(Uri imagePath, final String audioId, String screen_type) {
        String filepath = imagePath.getPath();
        File folder = new File(Environment.getExternalStorageDirectory(), "Hahahaa");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        OutputStream outputStream = null;
        InputStream inputStream = null;
        String filePath = "";
        if ("audio".equals(screen_type)) {
            filePath = audioId + ".mp3";
            folder = new File(Environment.getExternalStorageDirectory() + "/Hahahaa", "Hahahaa-Audio");
            if (!folder.exists()) {
                folder.mkdirs();
            }
        } else if ("gif".equals(screen_type)) {
            filePath = audioId + ".gif";
            folder = new File(Environment.getExternalStorageDirectory() + "/Hahahaa", "Hahahaa-GIF");
            if (!folder.exists()) {
                folder.mkdirs();
            }
        } else {
            // For any other type the folder is null and the name empty, so no target file can be
            // opened and the copy ends in the catch block.
            folder = null;
        }

        try {
            outputStream = null;
            inputStream = null;
            File file = new File(folder, filePath);
            inputStream = new BufferedInputStream(new FileInputStream(filepath));
            outputStream = new BufferedOutputStream(new FileOutputStream(file, false));
            byte[] buf = new byte[1024];
            int len = inputStream.read(buf);
            while (len != -1) {
                outputStream.write(buf, 0, len);
                len = inputStream.read(buf);
            }
            // Asks the media scanner to index the new file, with a callback that does nothing. The
            // toast appears only when the copy finished without an IOException.
            MediaScannerConnection.scanFile(FacebookSdk.getApplicationContext(), new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            Toast.makeText(FacebookSdk.getApplicationContext(), "File Downloaded Successfully", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            // Both streams are closed whether or not the copy succeeded; closing the
            // BufferedOutputStream flushes its remaining bytes.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns true only when the whole body was written; a null body or name returns false without
     * touching the disk.
     */
    public boolean writeResponseToFile(ResponseBody body, String fileName) {
        try {
            if (body != null && fileName != null) {
                // Needs the Activity constructor; the named file is replaced if it exists.
                String filePath = activity.getExternalFilesDir(null) + File.separator + fileName;
                File dest = new File(filePath);
                InputStream is = null;
                OutputStream os = null;

                try {
                    byte[] fileReader = new byte[4096];
                    long fileSize = body.contentLength();
                    long fileSizeDownloaded = 0l;
                    int read;

                    is = body.byteStream();
                    os = new FileOutputStream(dest);
                    while ((read = is.read(fileReader)) != -1) {
                        os.write(fileReader, 0, read);
                        fileSizeDownloaded += read;

                        String status = "file download: " + fileSizeDownloaded + " of " + fileSize;

                    }

                    if (os != null) {
                        os.flush();
                    }

                    return true;
                } catch (IOException e) {
                    // An IOException during the copy returns false, and the finally block still
                    // closes both streams; a failure while closing is caught by the outer handler.
                    return false;
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                }
            }
        } catch (IOException e) {
            return false;
        }

        return false;
    }
}
