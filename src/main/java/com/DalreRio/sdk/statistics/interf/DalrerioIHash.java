/*
 * Contract for hashing a string to an MD5 or SHA-256 string form.
 */
package com.DalreRio.sdk.statistics.interf;

public interface DalrerioIHash {
    String md5(String input);

    String sha256(String input);
}
