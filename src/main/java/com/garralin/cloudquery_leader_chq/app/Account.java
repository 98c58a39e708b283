/*
 * Plain holder for the logged-in account's tokens and area center; LoginActivity reads its token
 * and center when saving the session.
 */
package com.garralin.cloudquery_leader_chq.app;

/**
 * 当前登录的账户
 */
public class Account {
    // 统一认证令牌，第三方应用以此登录
    public String uisToken;
    // 云信账号及令牌
    public String accid;
    public String token;
    // 账户所在区域的中心点
    public float dCenterLat;
    public float dCenterLon;
}
