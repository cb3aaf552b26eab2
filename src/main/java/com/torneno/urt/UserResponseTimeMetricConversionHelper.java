package com.torneno.urt;

import com.torneno.sail.Metric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Converts a Metric to and from its stored form: Java serialization inside GZIP.
 */
public final class UserResponseTimeMetricConversionHelper {

  private UserResponseTimeMetricConversionHelper() {
    // empty default constructor
  }

  public static byte[] compressedBytesFromMetric(Metric metric) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes))) {
      out.writeObject(metric);
    }
    return bytes.toByteArray();
  }

  /**
   * Reads back a Metric written by {@link #compressedBytesFromMetric(Metric)}. Bytes that are not
   * GZIP (such as a placeholder) and unknown classes fail with an IOException.
   */
  public static Metric metricFromCompressedBytes(byte[] compressedBytes) throws IOException {
    try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(compressedBytes)))) {
      return (Metric) in.readObject();
    } catch (ClassNotFoundException e) {
      throw new IOException(e);
    }
  }
}
