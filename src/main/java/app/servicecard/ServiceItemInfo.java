/*
 * Holds one service card as an app entry: it extends AppInfo with card data copied from a
 * ServiceInfo and acts as the BitmapReceiver for its own service icon. The three-argument
 * constructor marks the item as clone or current user, copies the card fields and starts the icon
 * load, whose result arrives in onBitmapLoaded. The one-argument constructor copies only the app
 * data and leaves every card field at its default. Another ServiceItemInfo can be linked through
 * setLinkedInfo, and the loaded flag changes only through setLoaded.
 */
package app.servicecard;

import android.graphics.Bitmap;

import app.card.CachedBgImage;
import app.card.CachedExtraZoneInfo;
import app.clone.CloneAppManager;
import app.suggest.util.OblaLinUtils;
import app.oblalin.BitmapReceiver;

import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.oblalin.view.NewSuggestIcon;
import com.vivo.assistant.vcorewdsdk.entity.JumpInfo;
import com.vivo.assistant.vcorewdsdk.entity.ServiceInfo;
import com.vivo.assistant.vcorewdsdk.entity.Subscript;

import java.util.Objects;

public class ServiceItemInfo extends AppInfo implements BitmapReceiver {
    public int mCardSize;
    public int mCardType;
    public int mProtVersion;
    public String mServiceId;
    public String mServiceName;
    public String mPkgName;
    public String mTitle;
    /**
     * For protocol version 0 this is the app's title rather than the service's subtitle.
     */
    public String mSubTitle;
    /**
     * The URL that the icon load compares against; loadServiceIcon does not update it.
     */
    public String mServiceIconUrl;
    /**
     * Set by onBitmapLoaded; null until that callback runs.
     */
    public Bitmap mServiceIcon;
    public Subscript mSubscript;
    public CachedBgImage mBgImage;
    public CachedExtraZoneInfo mExtraZoneInfo;
    public JumpInfo mJumpInfo;
    public ServiceItemInfo mLinkedInfo;
    public NewSuggestIcon mServiceCardIcon = null;
    public int mSwitchType;
    public int mUserId;
    public String mExtras;
    /**
     * Only changed through setLoaded; nothing in this class sets it.
     */
    public boolean mIsLoaded;

    /**
     * Copies only the app data, so all card fields stay null or 0. isDefaultSwitchType then
     * returns true, and toString reports the nested parts as null.
     */
    public ServiceItemInfo(AppInfo appInfo) {
        super(appInfo);
    }

    public CachedBgImage getBgImage() {
        return mBgImage;
    }

    public int getCardSize() {
        return mCardSize;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        mServiceIcon = bitmap;
    }

    public int getCardType() {
        return mCardType;
    }

    public CachedExtraZoneInfo getExtraZoneInfo() {
        return mExtraZoneInfo;
    }

    public ServiceItemInfo getLinkedInfo() {
        return mLinkedInfo;
    }

    public JumpInfo getJumpInfo() {
        return mJumpInfo;
    }

    public NewSuggestIcon getSuggestIcon() {
        return this.mServiceCardIcon;
    }

    public String getPkgName2() {
        return mPkgName;
    }

    public Bitmap getIcon() {
        return mServiceIcon;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public String getTitle3() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public Subscript getSubscript() {
        return mSubscript;
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    public boolean isDefaultSwitchType() {
        return mSwitchType == 0;
    }

    public void setLoaded(boolean loaded) {
        mIsLoaded = loaded;
    }

    public void setLinkedInfo(ServiceItemInfo info) {
        mLinkedInfo = info;
    }

    public void setSuggestIcon(NewSuggestIcon suggestIcon) {
        mServiceCardIcon = suggestIcon;
    }

    // Skips loading when the same URL has already produced an icon.
    public final void loadServiceIcon(String iconUrl) {
        // The check is against the stored URL, not the last one passed in. From the constructor
        // the two URLs match, so the load starts only because no icon exists yet, while a
        // different URL always loads and leaves mServiceIconUrl unchanged.
        if (!Objects.equals(iconUrl, mServiceIconUrl) || mServiceIcon == null) {
            OblaLinUtils.loadIconByUri(iconUrl, this);
        }
    }

    @Override
    public String toString() {
        // Each nested object is tested for null before its getters are read, since the
        // one-argument constructor leaves them unset.
        return "NewServiceItemInfo{mCardSize=" + mCardSize + ", mCardType=" + mCardType + ", mProtVersion=" + mProtVersion + ", mServiceId='" + mServiceId + '\'' + ", mServiceName='" + mServiceName + '\'' + ", mPkgName='" + mPkgName + '\'' + ", mTitle='" + mTitle + '\'' + ", mSubTitle='" + mSubTitle + '\'' + ", mServiceIconUrl='" + mServiceIconUrl + '\'' + ", mServiceIcon='" + mServiceIcon + '\'' + (mSubscript == null ? ", mSubscript is null" : (", mSubscript.text=" + mSubscript.getText() + ", mSubscript.color=" + mSubscript.getColor())) + (mBgImage == null ? ", mBgImage is null" : (", mBgImage.bgImageUrl=" + mBgImage.getBgImageUrl() + ", mBgImage.isDarkBg=" + mBgImage.getIsDarkBg() + ", mBgImage.mIconBgImage=" + mBgImage.getBitmap())) + (mExtraZoneInfo == null ? ", mExtraZoneInfo is null" : (", mExtraZoneInfo.mainText=" + mExtraZoneInfo.getMainText() + ", mExtraZoneInfo.despText=" + mExtraZoneInfo.getDespText() + ", mExtraZoneInfo.extraImageUrl=" + mExtraZoneInfo.getExtraImageUrl() + ", mExtraZoneInfo.mExtraImage=" + mExtraZoneInfo.getBitmap() + (mExtraZoneInfo.getSubIconInfo() == null ? ", mExtraZoneInfo.SubIconInfo is null" : (", mExtraZoneInfo.SubIconInfo.iconType=" + mExtraZoneInfo.getSubIconInfo().getIconType() + ", mExtraZoneInfo.SubIconInfo.iconColor=" + mExtraZoneInfo.getSubIconInfo().getIconColor() + ", mExtraZoneInfo.SubIconInfo.iconColorDark=" + mExtraZoneInfo.getSubIconInfo().getIconColorDark() + ", mExtraZoneInfo.SubIconInfo.iconText=" + mExtraZoneInfo.getSubIconInfo().getIconText() + ", mExtraZoneInfo.SubIconInfo.iconUrl=" + mExtraZoneInfo.getSubIconInfo().getIconUrl() + ", mExtraZoneInfo.SubIconInfo.mIcon=" + mExtraZoneInfo.getSubIconInfo().getIconBitmap() + ", mExtraZoneInfo.SubIconInfo.iconDarkUrl=" + mExtraZoneInfo.getSubIconInfo().getIconDarkUrl() + ", mExtraZoneInfo.SubIconInfo.mDarkIcon=" + mExtraZoneInfo.getSubIconInfo().getDarkIconBitmap())))) + (mJumpInfo == null ? ", mJumpInfo is null" : (", mJumpInfo.type=" + mJumpInfo.getType() + (mJumpInfo.getNativeApp() == null ? ", mJumpInfo.NativeApp is null" : (", mJumpInfo.NativeApp.pkgName=" + mJumpInfo.getNativeApp().getPkgName() + ", mJumpInfo.NativeApp.url=" + mJumpInfo.getNativeApp().getUrl() + ", mJumpInfo.NativeApp.className=" + mJumpInfo.getNativeApp().getClassName() + ", mJumpInfo.NativeApp.action=" + mJumpInfo.getNativeApp().getAction() + ", mJumpInfo.NativeApp.extras=" + mJumpInfo.getNativeApp().getExtras())))) + ", mSwitchType=" + mSwitchType + ", mUserId=" + mUserId + ", mExtras='" + mExtras + '\'' + '}';
    }

    public ServiceItemInfo(AppInfo appInfo, ServiceInfo serviceInfo, boolean isClone) {
        super(appInfo);
        // The item id from the AppInfo copy is passed to each attribute setter along with the new
        // value.
        long id = getItemId();
        ItemAttribute itemAttribute = getAttribute();
        // A clone card gets the clone user handle and item type 71; any other card gets the
        // current user and item type 70.
        if (isClone) {
            itemAttribute.setUser(CloneAppManager.getInstance().getCloneUserHandle(), id);
            itemAttribute.setItemType(71, id);
        } else {
            itemAttribute.setUser(UserHandleCompat.getMyUser(), id);
            itemAttribute.setItemType(70, id);
        }
        // A card size of 2 is stored as 21.
        this.mCardSize = serviceInfo.getCardSize() == 2 ? 21 : serviceInfo.getCardSize();
        this.mCardType = serviceInfo.getCardType();
        this.mProtVersion = serviceInfo.getProtVersion();
        this.mServiceId = serviceInfo.getServiceId();
        this.mServiceName = serviceInfo.getServiceName();
        this.mPkgName = serviceInfo.getPkgName();
        this.mTitle = serviceInfo.getTitle();
        if (this.mProtVersion == 0) {
            this.mSubTitle = appInfo.getTitle();
        } else {
            this.mSubTitle = serviceInfo.getSubTitle();
        }
        this.mServiceIconUrl = serviceInfo.getServiceIconUrl();
        // The icon load starts only when the service gives a URL; without one, mServiceIcon stays
        // null.
        if (this.mServiceIconUrl != null) {
            loadServiceIcon(this.mServiceIconUrl);
        }
        this.mSubscript = serviceInfo.getSubscript();
        // Background and extra-zone data are wrapped in new cache objects on every construction,
        // so these two fields are non-null here.
        this.mBgImage = new CachedBgImage(serviceInfo.getBgImage());
        this.mExtraZoneInfo = new CachedExtraZoneInfo(serviceInfo.getExtraZoneInfo());
        this.mJumpInfo = serviceInfo.getJumpInfo();
        this.mSwitchType = serviceInfo.getSwitchType();
        this.mUserId = serviceInfo.getUserId();
        this.mExtras = serviceInfo.getExtras();
    }
}
