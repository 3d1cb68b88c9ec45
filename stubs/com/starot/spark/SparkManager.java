package com.starot.spark;

/**
 * Plain stand-in for the native codec's long-lived instance that the receive manager keeps (see
 * SparkCodec).
 */
public class SparkManager extends SparkCodec {
}
