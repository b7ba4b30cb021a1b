package com.jalrelia.adsdk.core.services;

/**
 * 服务
 */

public interface IService {
}
