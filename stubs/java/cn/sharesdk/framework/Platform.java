/*
 * Stand-in for the ShareSDK share service's Platform (the service is not rebuilt here): a share
 * is kept with what it was asked to share and reported to the listener; a platform whose client
 * app is not installed reports ClientNotExistException.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Platform {
    public static final int ACTION_SHARE = 9;
    private static final List<HashMap<String, Object>> shared = new ArrayList<HashMap<String, Object>>();

    private final Context context;
    private final String name;
    private final String clientPackage;
    private PlatformActionListener listener;

    Platform(Context context, String name, String clientPackage) {
        this.context = context;
        this.name = name;
        this.clientPackage = clientPackage;
    }

    public String getName() {
        return name;
    }

    /** Whether the platform's client app is installed; a platform with no app always is. */
    public boolean isClientValid() {
        if (clientPackage == null) {
            return true;
        }
        try {
            context.getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (!isClientValid()) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, new ClientNotExistException());
            }
            return;
        }
        HashMap<String, Object> record = new HashMap<String, Object>(params.values);
        record.put("platform", name);
        synchronized (shared) {
            shared.add(record);
        }
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, record);
        }
    }

    /** What has been shared so far, oldest first, each with its platform's name. */
    public static List<HashMap<String, Object>> shared() {
        synchronized (shared) {
            return new ArrayList<HashMap<String, Object>>(shared);
        }
    }

    public static class ClientNotExistException extends RuntimeException {
    }

    public static class ShareParams {
        final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setText(String text) {
            values.put("text", text);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setAddress(String address) {
            values.put("address", address);
        }

        public void setAuthor(String author) {
            values.put("author", author);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }
    }
}
