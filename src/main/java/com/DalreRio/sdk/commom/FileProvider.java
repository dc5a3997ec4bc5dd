package com.DalreRio.sdk.commom;

/**
 * SDK-specific subclass of the androidx FileProvider
 */
public class FileProvider extends androidx.core.content.FileProvider{
}
