/*
 * Decides whether a URL points to video by resolving its MIME type. Content URIs ask the
 * ContentResolver, and any other URI is looked up by its lower-cased file extension. ExoPlayer's
 * MimeTypes then classifies the result.
 */
package de.ixvoza.mobiletv.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.google.android.exoplayer2.util.MimeTypes;

public final class URLUtils {

    private URLUtils() {}

    public static boolean isVideoUrl(Context ctx, String url) {
        String mimeType = getMimeType(ctx, Uri.parse(url));
        // A URL with no resolvable type counts as not video.
        return mimeType != null && MimeTypes.isVideo(mimeType);
    }

    private static String getMimeType(Context ctx, Uri url) {
        String mimeType;
        String uriScheme = url.getScheme();
        if (uriScheme != null && uriScheme.equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = ctx.getContentResolver();
            mimeType = cr.getType(url);
        } else {
            // For example, "clip.MP4" gives "MP4", lower-cased to "mp4", which the platform map
            // resolves to a video type.
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase()
            );
        }

        return mimeType;
    }

}
