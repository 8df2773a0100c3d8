/*
 * Per-key counts of sockets in use and idle, plus running sums for averaging.
 */
package com.pelvaro.sdk.security;

class SocketPoolRecord {
    int out = 0;

    int pooled = 0;

    int avg_out = 0;

    double total_ratio = 0;

}
