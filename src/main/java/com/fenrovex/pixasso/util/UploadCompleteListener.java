package com.fenrovex.pixasso.util;

/**
 * Told whether an upload of a drawing went through.
 */
public interface UploadCompleteListener {
    void onUploadComplete(boolean complete);
}
