/*
 * Value object describing a cached icon whose identity comes only from app version, theme id and
 * density; the icon bytes and bitmap ride along as payload and never affect equality or hashing.
 */
package app.iconcache;

import android.graphics.Bitmap;
import android.text.TextUtils;

/*
 * 图标缓存KEY
 *
 */
public class IconCacheKey {
    // 版本号
    public int appVersion;
    // 主题ID
    public long themeId;
    // 屏幕密度
    public String density;
    // 图标信息
    public byte[] icon;
    public Bitmap bitmap;

    @Override
    public boolean equals(Object o) {
        if(o instanceof IconCacheKey) {
            final IconCacheKey target = (IconCacheKey) o;

            return appVersion == target.appVersion && themeId == target.themeId && TextUtils.equals(density, target.density);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hash uses the same fields as equals: version, theme and density.
        int result = appVersion;
        // Folds the 64-bit theme id into 32 bits by XORing its high and low halves; for example,
        // appVersion 1, themeId 0 and a null density give 31 * 31 = 961.
        result = 31 * result + (int) (themeId ^ (themeId >>> 32));
        result = 31 * result + (density == null ? 0 : density.hashCode());
        return result;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(",").append("appVersion:").append(appVersion);
        buffer.append(",").append("themeId:").append(themeId);
        buffer.append(",").append("desnity:").append(density);
        buffer.append(",").append("icon:").append(icon);
        buffer.append(",").append("bitmap:").append(bitmap);
        return buffer.toString();
    }
}
