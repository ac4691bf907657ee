package com.obvonex.drivers.paycard;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.obvonex.drivers.paycard";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 9010001;
    public static final String VERSION_NAME = "9.10.1.5756";
}
