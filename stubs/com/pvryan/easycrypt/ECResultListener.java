// Stands in for EasyCrypt's ECResultListener, which no registry reached here serves.
package com.pvryan.easycrypt;

public interface ECResultListener {

    void onProgress(int newBytes, long bytesProcessed, long totalBytes);

    <T> void onSuccess(T result);

    void onFailure(String message, Exception e);
}
