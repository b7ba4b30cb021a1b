package com.jalrelia.adsdk.core.services;

/**
 * Registered under Services.RESOURCE_SERVICE; getResourceService casts to this type.
 */
public interface IResourceService extends IService {
    /**
     * 获取Banner 关闭广告图片
     *
     * @return 广告关闭图片
     */
    int getBannerAdCloseImageResId();
}
