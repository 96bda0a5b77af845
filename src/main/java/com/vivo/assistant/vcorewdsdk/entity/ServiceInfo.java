/*
 * Holds one service card's description as a mutable bean, filled through setters and read back
 * through getters with no checks or copies. Identity rests on serviceId alone: equals and hashCode
 * read nothing else. Sorting uses a different field, cardSize, in descending order. So in a
 * TreeSet or TreeMap, two entries with the same cardSize count as one even when their serviceIds
 * differ. A HashSet keeps both.
 */
package com.vivo.assistant.vcorewdsdk.entity;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Objects;

/**
 * 类描述：
 * 服务信息的封装类，按 serviceId 判等，按 cardSize 降序排序
 */
@Keep
public class ServiceInfo implements Comparable<ServiceInfo> {
    /**
     * The only field that equals and hashCode read. Two instances with the same id are equal
     * whatever their other fields hold, and two null ids also compare equal through
     * Objects.equals.
     */
    private String serviceId;//服务id，唯一标识
    private String serviceName;//服务名字
    private String serviceCode;//服务元信息描述
    private String className;//service的包全名
    private String pkgName;//service包名
    private long expirationTime;//过期时间
    private List<String> bizModules;//功能点
    private String title;//标题
    private String subTitle;//副标题
    private String extras;//备用字段
    private int protVersion;//协议版本号
    private String serviceIconUrl;//服务图标url
    private Subscript subscript;//服务脚标
    private JumpInfo jumpInfo;//跳转信息
    private int userId;//userId
    private int switchType;//控件开关
    /**
     * The only field compareTo reads; larger values sort earlier.
     */
    private int cardSize;//大小卡片控制
    private int cardType;//卡片类型
    private BgImage bgImage;//背景图
    private ExtraZoneInfo extraZoneInfo;//末尾区域

    /**
     * The getClass comparison, rather than instanceof, means an instance of a subclass never
     * equals a plain ServiceInfo, even with the same serviceId.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ServiceInfo that = (ServiceInfo) o;
        return Objects.equals(serviceId, that.serviceId);
    }

    /**
     * Objects.hash wraps serviceId in a one-element array, so a null id hashes to a fixed value
     * instead of throwing. Equal ids give equal hashes, which keeps this consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(serviceId);
    }

    public BgImage getBgImage() {
        return bgImage;
    }

    public List<String> getBizModules() {
        return bizModules;
    }

    public int getCardSize() {
        return cardSize;
    }

    public int getCardType() {
        return cardType;
    }

    public String getClassName() {
        return className;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public ExtraZoneInfo getExtraZoneInfo() {
        return extraZoneInfo;
    }

    public String getExtras() {
        return extras;
    }

    public JumpInfo getJumpInfo() {
        return jumpInfo;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getProtVersion() {
        return protVersion;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getServiceIconUrl() {
        return serviceIconUrl;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public Subscript getSubscript() {
        return subscript;
    }

    public int getSwitchType() {
        return switchType;
    }

    public String getTitle() {
        return title;
    }

    public int getUserId() {
        return userId;
    }

    public void setBgImage(BgImage bgImage) {
        this.bgImage = bgImage;
    }

    /**
     * The list is stored as the same reference the caller passed, so later changes the caller
     * makes to it show through getBizModules.
     */
    public void setBizModules(List<String> bizModules) {
        this.bizModules = bizModules;
    }

    public void setCardSize(int cardSize) {
        this.cardSize = cardSize;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setExtraZoneInfo(ExtraZoneInfo extraZoneInfo) {
        this.extraZoneInfo = extraZoneInfo;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setJumpInfo(JumpInfo jumpInfo) {
        this.jumpInfo = jumpInfo;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setProtVersion(int protVersion) {
        this.protVersion = protVersion;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setServiceIconUrl(String serviceIconUrl) {
        this.serviceIconUrl = serviceIconUrl;
    }

    /**
     * The hash depends on this field. Changing it while the object is a HashMap key or HashSet
     * element leaves it in the wrong bucket, and lookups then miss it.
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setSubscript(Subscript subscript) {
        this.subscript = subscript;
    }

    public void setSwitchType(int switchType) {
        this.switchType = switchType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * The arguments are swapped, so the order is descending. For this.cardSize 1 and o.cardSize 2,
     * Integer.compare(2, 1) returns 1, so this sorts after o. Integer.compare avoids the overflow
     * that subtracting the two values could cause. A null o throws NullPointerException.
     */
    @Override
    public int compareTo(ServiceInfo o) {
        return Integer.compare(o.cardSize, this.cardSize);
    }
}
