// Stand-in for Xiaomi's Mimo ad service: the ad kinds (only the one the app asks for).
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_FLOAT_AD
}
