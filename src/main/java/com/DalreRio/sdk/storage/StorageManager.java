/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.DalreRio.sdk.storage;

public class StorageManager {}
