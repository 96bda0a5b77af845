package androidx.vectordrawable.graphics.drawable;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * A VectorDrawableCompat that always draws its own path tree (never the platform VectorDrawable),
 * so that the widgets can look up a named path and recolour it before the first draw.
 */
public class VVectorDrawableCompatInternal extends VectorDrawableCompat {
    private static final String TAG = "VVectorDrawableCompatInternal";

    VVectorDrawableCompatInternal() {
        super();
    }

    /** Inflates the vector resource into a new drawable; null when the resource cannot be read. */
    @Nullable
    public static VVectorDrawableCompatInternal create(Resources res, @DrawableRes int resId, @Nullable Resources.Theme theme) {
        try {
            XmlResourceParser parser = res.getXml(resId);
            AttributeSet attrs = Xml.asAttributeSet(parser);
            int type;
            // Skips everything before the root element, such as comments and whitespace.
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                // Empty loop
            }
            // A document that ends without any element has no root to inflate.
            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            }
            VVectorDrawableCompatInternal drawable = new VVectorDrawableCompatInternal();
            drawable.inflate(res, parser, attrs, theme);
            return drawable;
        } catch (XmlPullParserException | IOException | Resources.NotFoundException e) {
            Log.e(TAG, "parser error", e);
        }
        return null;
    }

    /** The group or path of that name; a full path comes back as a VFullPath that can be recoloured. */
    @Override
    public Object getTargetByName(String name) {
        Object target = super.getTargetByName(name);
        // Compared by class name because the library's path class is private and instanceof cannot
        // name it.
        if (target != null && VFullPath.PATH_CLASS_NAME.equals(target.getClass().getName())) {
            // A new wrapper each call, all over the same path object, so a change through any of
            // them shows in the drawable.
            return new VFullPath(target);
        }
        return target;
    }

    /**
     * A named path of the drawable; colour changes show on the next draw. The library keeps its
     * path class private, so the colour accessors are reached by reflection.
     */
    public static class VFullPath {
        static final String PATH_CLASS_NAME = VectorDrawableCompat.class.getName() + "$VFullPath";
        private final Object path;

        VFullPath(Object path) {
            this.path = path;
        }

        /**
         * Any failure is logged and null is returned, so a missing or renamed method never throws
         * here.
         */
        private Object call(String method, Class<?>[] types, Object... args) {
            try {
                Method m = path.getClass().getDeclaredMethod(method, types);
                // Needed because the class and its methods are not public.
                m.setAccessible(true);
                return m.invoke(path, args);
            } catch (ReflectiveOperationException | RuntimeException e) {
                Log.e(TAG, "cannot call " + method, e);
                return null;
            }
        }

        public int getFillColor() {
            Object color = call("getFillColor", new Class<?>[0]);
            // 0 on failure, which is also the transparent colour, so the two cannot be told apart.
            return color instanceof Integer ? (Integer) color : 0;
        }

        public void setFillColor(int color) {
            // The parameter type must be int.class; Integer.class would not find the method.
            call("setFillColor", new Class<?>[]{int.class}, color);
        }

        public int getStrokeColor() {
            Object color = call("getStrokeColor", new Class<?>[0]);
            return color instanceof Integer ? (Integer) color : 0;
        }

        public void setStrokeColor(int color) {
            call("setStrokeColor", new Class<?>[]{int.class}, color);
        }
    }
}
