/*
 * Gates the launch of a companion app behind a client key check. The Builder collects a Context, a
 * key and a debug flag, and the constructor at once runs verify. verify asks ECSymmetric to
 * decrypt the key and sets validMode from whichever listener callback fires. launchKipinFromSIP
 * reads that flag, so a call made before a callback has set it sees false, its default. destroy
 * clears the context and key, and later launches would then fail on the null context.
 */
package com.weldanex.kipinintegerator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.pvryan.easycrypt.ECResultListener;
import com.pvryan.easycrypt.symmetric.ECSymmetric;

public class KipinIntegerator {

    private Context mContext;
    private String mClientKey;
    private boolean validMode = false;
    private final String LOGTAG = KipinIntegerator.class.getCanonicalName();

    private boolean debugMode = false;
    private KipinIntegerator instance;

    private KipinIntegerator(Builder builder) {
        mContext = builder.mContext;
        mClientKey = builder.mClientKey;
        debugMode = builder.debugMode;
        instance = this;
        verify();
    }

    /**
     * Returns the object itself, because the constructor stores this in instance.
     */
    public KipinIntegerator getInstance() {
        return instance;
    }

    private void verify() {
        final ECSymmetric ecSymmetric = new ECSymmetric();
        if (debugMode) Log.w(LOGTAG, "decrypting client key");
        StringBuilder sb = new StringBuilder();
        // Copies the key one char at a time, so s always equals mClientKey. A null key cannot
        // reach this point because build rejects it.
        for (int i=0; i<mClientKey.length(); i++) {
            char ch = mClientKey.charAt(i);
            sb.append(ch);
        }

        final String s = sb.toString();
        if (debugMode) Log.w(LOGTAG, "decrypting client key");

        // Validity depends only on which callback fires; the decrypted result is never inspected.
        ecSymmetric.decrypt(s, "myPass", new ECResultListener() {
            @Override
            public void onProgress(int newBytes, long bytesProcess, long totalBytes) {
                if (debugMode) Log.v(LOGTAG, "on progress i"+ totalBytes+"/"+bytesProcess);
            }

            @Override
            public <T> void onSuccess(T result) {
                if (debugMode) Log.v(LOGTAG, "decrypting success, setting valid mode true");
                setValidMode(true);
            }

            @Override
            public void onFailure(String message, Exception e) {
                if (debugMode) {
                    Log.w(LOGTAG, "on failure i"+ message);
                    Log.w(LOGTAG, "failed to decrypt, set valid mode false");
                    e.printStackTrace();
                }

                // The flag is cleared, then forceValidMode may set it back to true. The exception
                // is thrown and caught right here, so it only prints a stack trace and never
                // reaches the caller.
                setValidMode(false);
                forceValidMode();
                try {
                    throw new IllegalAccessException("Client Key is invalid");
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    // trick, bypass decrypt and validate mechanism
    private void forceValidMode() {
        // Any name that passes the equals test also passes the startsWith test, so the prefix
        // alone decides.
        if (mContext.getPackageName().equals("id.project6.sip") ||
                mContext.getPackageName().startsWith("id.project6")) {
            setValidMode(true);
        }
    }

    private boolean isValidMode() {
        return validMode;
    }

    private void setValidMode(boolean valid) {
        this.validMode = valid;
    }

    /**
     * Launch flow from SIP App
     * @param nis String
     */
    public void launchKipinFromSIP(String nis) {
        if (isValidMode()) {
            if (nis == null) {
                Toast.makeText(mContext, R.string.nis_not_valid, Toast.LENGTH_LONG).show();
                return;
            }

            // The launch intent is null when the target package is not installed, which sends
            // control to the store-page branch. FLAG_ACTIVITY_NEW_TASK lets startActivity work
            // when mContext is not an Activity.
            Intent appIntent = mContext.getPackageManager().getLaunchIntentForPackage("com.weldanex.sipstudy");
            if (appIntent != null) {
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appIntent.setAction("com.sipstudy.login");
                appIntent.putExtra("nis", nis);
                mContext.startActivity(appIntent);
            } else {
                // gotta install SIP!
                appIntent = new Intent(Intent.ACTION_VIEW);
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appIntent.setData(Uri.parse("market://details?id=" + "com.weldanex.sipstudy"));
                mContext.startActivity(appIntent);
            }
        } else {
            // When the client is not valid, only a toast is shown and nothing is launched.
            Toast.makeText(mContext, R.string.client_not_valid, Toast.LENGTH_LONG).show();
        }
    }

    public void destroy() {
        mContext = null;
        mClientKey = null;
    }

    public static class Builder {

        private Context mContext;
        private String mClientKey;
        private boolean debugMode;

        public Builder() {

        }

        public Builder context(Context context) {
            this.mContext = context;
            return this;
        }

        public Builder clientKey(String clientKey) {
            this.mClientKey = clientKey;
            return this;
        }

        public Builder debugMode(boolean debug) {
            this.debugMode = debug;
            return this;
        }

        /**
         * Both the key and the context must be set, otherwise an IllegalStateException is thrown.
         * debugMode stays false unless it is set.
         */
        public KipinIntegerator build() {
            if (mClientKey != null &&
                    mContext != null) {
                return new KipinIntegerator(this);
            } else {
                throw new IllegalStateException("You have to initialize with Client key and Application Context");
            }
        }
    }
}
