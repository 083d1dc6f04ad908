package com.evrinor.kotlin.mutliplatform_crypto_libsodium_bindings;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.evrinor.kotlin.mutliplatform_crypto_libsodium_bindings";
  public static final String BUILD_TYPE = "debug";
}
