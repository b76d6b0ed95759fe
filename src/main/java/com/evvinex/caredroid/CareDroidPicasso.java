package com.evvinex.caredroid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.common.content.PersonQueryUtil;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.PersonPostProcessor;
import com.evvinex.caredroid.careapp.utils.BitmapUtils;
import com.google.gson.annotations.SerializedName;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.RequestHandler;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;

/**
 * Handle picture loading and resizing using picasso
 *
 */
public class CareDroidPicasso {
    /**
     * Holds the shared instance between calls. It is reset to null only by clearCaches, which
     * rebuilds it straight away.
     */
    private static Picasso sInstance;

    public static Picasso with(final Context context) {
        if (sInstance == null)
            sInstance = new Picasso.Builder(context.getApplicationContext()).loggingEnabled(false).indicatorsEnabled(false).addRequestHandler(new AvatarRequest(context.getApplicationContext())).build();
        return sInstance;
    }

    /**
     * Returns null for a null path, so callers must check before chaining.
     */
    public static RequestCreator getRequestCreator(final String filepath) {
        return filepath != null ? load(filepath) : null;
    }

    /**
     * A null path falls back to a generated avatar URI built from the parameters. The given
     * transformation is applied on either path.
     */
    public static RequestCreator getRequestCreator(final String filepath, final AvatarRequest.Parameters parameters, final Transformation transformation) {
        final RequestCreator requestCreator;
        if (filepath != null) {
            requestCreator = load(filepath);
            requestCreator.transform(transformation);
        } else {
            requestCreator = load(AvatarRequest.buildRequest(parameters).toString());
            requestCreator.transform(transformation);
        }
        return requestCreator;
    }

    /**
     * Zero is treated as no resource and yields null.
     */
    public static RequestCreator getRequestCreator(final int resourceId) {
        return resourceId != 0 ? sInstance.load(resourceId) : null;
    }

    /**
     * Uses the no-op Fallback callback for callers that need no success or error notification.
     */
    public static void loadAndFitPictureForPhoto(final Context context, final String filepath, final ImageView imageView, final int maxPhotoWidth) {
        loadAndFitPictureForPhoto(context, filepath, imageView, maxPhotoWidth, Fallback.INSTANCE);
    }

    /**
     * The photo is scaled to the view or screen width by FitPhotoTransformation. A null path loads
     * nothing and never calls the callback.
     */
    public static void loadAndFitPictureForPhoto(final Context context, final String filepath, final ImageView imageView, final int maxPhotoWidth, final Callback callback) {
        final RequestCreator requestCreator = load(filepath);
        if (requestCreator != null) {
            requestCreator.transform(new FitPhotoTransformation(context, imageView, maxPhotoWidth)).into(imageView, callback);
        }
    }

    public static void loadPicture(final String filepath, final ImageView imageView) {
        final RequestCreator requestCreator = load(filepath);
        if (requestCreator != null) {
            requestCreator.into(imageView);
        }
    }

    /**
     * Both arguments are dimension resource ids, not pixel counts. They are resolved and truncated
     * to whole pixels before being given to PreviewTransformation.
     */
    public static void loadAndFitPicture(final Context context, final String filepath, final ImageView imageView, final int destWidthRes, final int destHeightRes) {
        Resources resources = context.getResources();
        final RequestCreator requestCreator = load(filepath);
        int destWidth = (int) resources.getDimension(destWidthRes);
        int destHeight = (int) resources.getDimension(destHeightRes);
        if (requestCreator != null) {
            requestCreator.transform(new PreviewTransformation(destWidth, destHeight)).into(imageView);
        }
    }

    /**
     * Zero is treated as no person. Reverse is part of the JSON in the URI, so the normal and
     * reversed avatars are cached under two different URIs and each is invalidated separately.
     * Avatars requested by server id are not touched here.
     */
    public static void invalidate(final long personLocalId) {
        if (personLocalId != 0L) {
            // Invalidate normal avatars.
            sInstance.invalidate(AvatarRequest.buildRequest(AvatarRequest.Parameters.localId(personLocalId, false)));
            // Invalidate avatars with reversed background.
            sInstance.invalidate(AvatarRequest.buildRequest(AvatarRequest.Parameters.localId(personLocalId, true)));
        }
    }

    /**
     * Shutting down discards the instance together with its memory cache. A fresh instance is then
     * built, so later static calls still find one.
     */
    public static void clearCaches(final Context context) {
        sInstance.shutdown();
        sInstance = null;
        with(context.getApplicationContext());
    }

    /**
     * Returns null for a null path. Each public helper checks for that before loading.
     */
    private static RequestCreator load(final String filepath) {
        RequestCreator requestCreator = null;

        if (filepath != null) {
            final String scheme = Uri.parse(filepath).getScheme();

            // A string without a scheme, such as a bare filesystem path, is wrapped in a File.
            // Anything with a scheme, including avatar, is loaded as a URI string.
            if (scheme != null) {
                if (scheme.contains("http")) {
                    requestCreator = sInstance.load(filepath);
                } else {
                    requestCreator = sInstance.load(filepath);
                }
            } else {
                // Local file. //
                requestCreator = sInstance.load(new File(filepath));
            }
        }
        return requestCreator;
    }

    /**
     * Scales a photo to the width of its view and keeps the aspect ratio. It shrinks the result
     * further if it would exceed the scaled maximum drawing cache size.
     */
    public static final class FitPhotoTransformation implements Transformation {
        private static final String TAG = "CareDroidPicasso$FitPhotoTransformation";

        private final Context mContext;
        private final int mMaxPhotoWidth;
        private final View mView;

        /**
         * Integer.MAX_VALUE means the width is capped only by the view or display.
         */
        public FitPhotoTransformation(final Context context, final View view) {
            this(context, view, Integer.MAX_VALUE);
        }

        public FitPhotoTransformation(final Context context, final View view, final int maxPhotoWidth) {
            mContext = context;
            mView = view;
            mMaxPhotoWidth = maxPhotoWidth;
        }

        /**
         * Scales up as well as down, since the target width does not depend on the source width.
         * The source is recycled whenever a new bitmap is returned.
         */
        @Override
        public Bitmap transform(final Bitmap source) {
            Bitmap ret = source;
            final int sourceWidth = source.getWidth();
            final int sourceHeight = source.getHeight();

            int cacheSize = ViewConfiguration.get(mContext).getScaledMaximumDrawingCacheSize();
            int maxWidth = getIdealWidth();
            int scaledWidth = maxWidth;
            // Height follows the source ratio, for example a 2000x1500 photo at width 1080 gives
            // 810.
            int scaledHeight = (int) (scaledWidth * (float) sourceHeight / (float) sourceWidth);

            // Four bytes per pixel are assumed. With a 3,000,000 byte limit, 1080x810x4 =
            // 3,499,200 is too large. Width becomes floor(sqrt(4/3 x 750,000)) = 1000 and height
            // 750, which is exactly 3,000,000 bytes.
            if (scaledWidth * scaledHeight * 4 > cacheSize) {
                float aspectRatio = (float) sourceWidth / (float) sourceHeight;
                float bitmapSize = (float) cacheSize / 4;
                scaledWidth = (int) Math.floor(Math.sqrt(aspectRatio * bitmapSize));
                scaledHeight = (int) (scaledWidth * (float) sourceHeight / (float) sourceWidth);
            }

            ret = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true);
            if (ret != source) {
                source.recycle();
            }

            return ret;
        }

        /**
         * The measured width is 0 before layout, so the display width is used then. The result is
         * capped at mMaxPhotoWidth.
         */
        private int getIdealWidth() {
            final Resources resources = mContext.getResources();
            int windowWidth = mView.getMeasuredWidth();
            if (windowWidth == 0)
                windowWidth = resources.getDisplayMetrics().widthPixels;
            return Math.min(windowWidth, mMaxPhotoWidth);
        }

        /**
         * The ideal width is part of the key, so results made for different widths are cached
         * apart.
         */
        @Override
        public String key() {
            return TAG + ":" + getIdealWidth();
        }
    }

    /**
     * Downscales a bitmap by a whole sample factor chosen for the destination size.
     */
    public static final class PreviewTransformation implements Transformation {
        private static final String TAG = "CareDroidPicasso$PreviewTransformation";
        private final int mDestWidth;
        private final int mDestHeight;

        public PreviewTransformation(final int destWidth, final int destHeight) {
            mDestWidth = destWidth;
            mDestHeight = destHeight;
        }

        @Override
        public Bitmap transform(final Bitmap source) {
            Bitmap ret = source;

            final int sourceWidth = source.getWidth();
            final int sourceHeight = source.getHeight();
            // The factor comes from BitmapUtils. Both sides are divided by it, so a factor of 4
            // turns 4000x3000 into 1000x750.
            final int inSampleSize = BitmapUtils.calculateInSampleSize(sourceWidth, sourceHeight, mDestWidth, mDestHeight);

            ret = Bitmap.createScaledBitmap(source, (int) (sourceWidth / (float) inSampleSize), (int) (sourceHeight / (float) inSampleSize), true);

            if (ret != source) {
                source.recycle();
            }

            return ret;
        }

        @Override
        public String key() {
            return TAG;
        }
    }

    /**
     * Transforms a bitmap into a centered circle. If the bitmap width is different than its
     * height it will be center cropped.
     *
     */
    public static class AvatarCircleTransform implements Transformation {
        private static final String TAG = "CareDroidPicasso$AvatarCircleTransform";
        String mTag = TAG;

        /**
         * Returns a new bitmap in every case. Both the source and the square crop are recycled
         * before returning.
         */
        @Override
        public Bitmap transform(final Bitmap source) {
            // For a 300x200 source the diameter is 200. The crop below starts at x = 50 and y = 0.
            final int diameter = Math.min(source.getWidth(), source.getHeight());
            final Bitmap squared = Bitmap.createBitmap(source, // Crop to a square of the smaller side.
                    (source.getWidth() - diameter) / 2, // Center the bitmap horizontally if needed.
                    (source.getHeight() - diameter) / 2, // Center the bitmap vertically if needed.
                    diameter, diameter);

            if (squared != source) {
                // Free the source bitmap.
                source.recycle();
            }

            // A source without a known config falls back to ARGB_8888.
            final Bitmap bitmap = Bitmap.createBitmap(diameter,
                    diameter,
                    source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888);
            // Clears to transparent, so the corners outside the circle stay see-through.
            bitmap.eraseColor(0x00000000);

            final Canvas canvas = new Canvas(bitmap);

            // The shader paints the square crop, and CLAMP never tiles since the circle fits
            // inside it. Drawing a circle of radius diameter/2 centred at the same point, for
            // example 100 at (100, 100), masks it to a disc.
            final BitmapShader shader = new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            final Paint paint = new Paint();
            paint.setShader(shader);
            paint.setAntiAlias(true);

            final float radius = diameter / 2f;
            canvas.drawCircle(radius, radius, radius, paint);

            squared.recycle(); // Free the bitmap used for the picture.

            return bitmap;
        }

        @Override
        public String key() {
            return TAG;
        }
    }

    public static class AvatarRequest extends RequestHandler {
        /**
         * Every avatar URI is this base plus an avatar_parameters query holding the JSON of a
         * Parameters object.
         */
        private static final Uri AVATAR_URI = Uri.parse("avatar://com.evvinex.caredroid.careapp.medications");

        /**
         * These paints and the bounds rect are static and shared by all calls. Colour, alpha, size
         * and typeface set in one call remain until the next call changes them.
         */
        private static final Rect sTextBounds = new Rect();
        private static final Paint sBackgroundPaint = new Paint();
        private static final Paint sTextPaint = new Paint();

        static {
            sTextPaint.setColor(Color.WHITE);
            sTextPaint.setAlpha(255);
            sTextPaint.setTextAlign(Paint.Align.CENTER);
        }

        private final Context mContext;

        private AvatarRequest(final Context context) {
            mContext = context;
        }

        /**
         * The JSON from the cache Gson factory is the only varying part of the URI, so equal
         * parameters give equal URIs and therefore equal cache entries.
         */
        static Uri buildRequest(final Parameters parameters) {
            final Uri.Builder builder = AVATAR_URI.buildUpon();
            builder.appendQueryParameter("avatar_parameters", GsonFactory.getCacheFactory().toJson(parameters));
            return builder.build();
        }

        /**
         * The name argument is not used. Drawing uses the initials, fallback and tint, with a
         * normal background.
         */
        public static Bitmap makeAvatarBitmap(final Context context, final String name, final String initials, final String fallback, final int tint) {
            return makeAvatarBitmap(context, initials, fallback, tint, false);
        }

        /**
         * The size comes from the avatar_generation dimension. The bitmap is always that square
         * size in ARGB_8888, even when no text is drawn.
         */
        public static Bitmap makeAvatarBitmap(final Context context, final String initials, final String fallback, final int tint, final boolean reverseBackground) {
            final int size = context.getResources().getDimensionPixelSize(R.dimen.avatar_generation);

            final Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(output);

            // Draw the tinted background.
            sBackgroundPaint.setColor(reverseBackground ? Color.WHITE : tint | 0xFF000000);
            // Setting the colour also sets alpha, so alpha is set afterwards. The reversed
            // background is half-transparent white, and otherwise the tint is forced opaque by
            // OR-ing in full alpha.
            sBackgroundPaint.setAlpha(reverseBackground ? 127 : 255);
            canvas.drawRect(0, 0, size, size, sBackgroundPaint);

            // Draw the generated initials.
            final CharSequence text;

            // Initials are preferred, then the fallback. If both are empty, only the background is
            // drawn.
            if (!TextUtils.isEmpty(initials)) {
                text = initials;
            } else {
                if (!TextUtils.isEmpty(fallback)) {
                    text = fallback;
                } else {
                    text = "";
                }
            }

            if (!TextUtils.isEmpty(text)) {
                sTextPaint.setTypeface(CareDroidTheme.getFont(context, 0));
                CharSequence charSequence = "";
                // A leading surrogate pair is kept whole as one code point and drawn at half the
                // size. Otherwise only the first char is drawn, upper-cased, at 0.8 of the size.
                if (text.length() > 1 && Character.isSurrogatePair(text.charAt(0), text.charAt(1))) {
                    sTextPaint.setTextSize(size * 0.5f);
                    charSequence = String.valueOf(text.charAt(0)) + String.valueOf(text.charAt(1));
                } else {
                    sTextPaint.setTextSize(size * 0.8f);
                    charSequence = String.valueOf(text.charAt(0)).toUpperCase();
                }

                sTextPaint.getTextBounds(charSequence.toString(), 0, charSequence.length(), sTextBounds);
                // The text is centred horizontally. The baseline is placed so the glyph bounds sit
                // roughly in the middle: with size 100 and bounds height 60, the baseline is at
                // 80.
                canvas.drawText(charSequence.toString(),
                        size / 2f,
                        (size + sTextBounds.height()) / 2f,
                        sTextPaint);
            }

            return output;
        }

        /**
         * Only the avatar scheme is claimed, so file and network URIs reach Picasso's built-in
         * handlers.
         */
        @Override
        public boolean canHandleRequest(final Request data) {
            return TextUtils.equals(data.uri.getScheme(), "avatar");
        }

        /**
         * Reverses buildRequest by parsing the JSON parameters from the query. It looks the person
         * up by local or server id as the flag says, and reports the drawn bitmap as loaded from
         * disk.
         */
        @Override
        public Result load(final Request request, final int networkPolicy) throws IOException {
            final Parameters parameters = GsonFactory.getCacheFactory().fromJson(request.uri.getQueryParameter("avatar_parameters"), AvatarRequest.Parameters.class);

            final Person person;
            if (parameters.isLocalPerson()) {
                person = PersonQueryUtil.getPerson(parameters.getPersonLocalId());
            } else {
                person = PersonQueryUtil.getPerson(parameters.getPersonServerId());
            }
            PersonPostProcessor.populatePersonDependencies(person);

            final Bitmap bitmap;
            if (person != null) {
                // Best name is passed as the initials and full name as the fallback. Only the
                // first code point of the chosen text is drawn.
                bitmap = makeAvatarBitmap(mContext, person.getContact().getBestName(), person.getContact().getFullName(), person.getCareGiverSettings().getColor(), parameters.isReverseBackground());
            } else {
                bitmap = null;
            }

            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }

        /**
         * Serialized to JSON with these names for the avatar URI. isLocalPerson decides which id
         * field is read when the request is loaded.
         */
        public static class Parameters {
            @SerializedName("person_local_id")
            private long personLocalId;

            @SerializedName("person_server_id")
            private String personServerId;

            @SerializedName("is_local_person")
            private boolean isLocalPerson;

            @SerializedName("reverse_background")
            private boolean reverseBackground;

            public long getPersonLocalId() {
                return personLocalId;
            }

            public String getPersonServerId() {
                return personServerId;
            }

            public boolean isLocalPerson() {
                return isLocalPerson;
            }

            public boolean isReverseBackground() {
                return reverseBackground;
            }

            /**
             * The factories without a flag use the normal, non-reversed background.
             */
            public static Parameters localId(final long personLocalId) {
                return localId(personLocalId, false);
            }

            public static Parameters serverId(final String personServerId) {
                return serverId(personServerId, false);
            }

            public static Parameters localId(final long personLocalId, final boolean reverseBackground) {
                final Parameters parameters = new Parameters();

                parameters.isLocalPerson = true;
                parameters.personLocalId = personLocalId;
                parameters.reverseBackground = reverseBackground;

                return parameters;
            }

            public static Parameters serverId(final String personServerId, final boolean reverseBackground) {
                final Parameters parameters = new Parameters();

                parameters.isLocalPerson = false;
                parameters.personServerId = personServerId;
                parameters.reverseBackground = reverseBackground;

                return parameters;
            }
        }
    }

    /**
     * Empty callback used when the caller needs no result notification. The single shared INSTANCE
     * holds no state.
     */
    public static class Fallback implements Callback {
        public static final Callback INSTANCE = new Fallback();

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
        }
    }
}
