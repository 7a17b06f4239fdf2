/*
 * Parses the first argument as an IPNetwork, printing the error type and stopping if it is
 * rejected, then treats every later argument that contains '=' as a header and every other one as
 * an address to test. The headers are collected in order and printed once, through
 * Utils.toMultiMap, after all arguments are read.
 */
package com.garletia.composer.example;

import com.garletia.composer.connectors.http.abstraction.layer.api.HeaderParameter;
import com.garletia.composer.connectors.http.abstraction.layer.internal.error.exception.HttpException;
import com.garletia.composer.connectors.http.abstraction.layer.internal.security.net.IPNetwork;
import com.garletia.composer.connectors.http.abstraction.layer.internal.utils.Utils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The HTTP abstraction layer's example: {@code <cidr> [address | key=value]...} prints which addresses the network
 * holds, and the header pairs as the MultiMap that {@link Utils#toMultiMap} makes of them.
 */
public class HttpAbstractionLayerExample {

  public static void main(String[] args) throws Exception {
    if (args.length == 0) {
      System.out.println("usage: <cidr> [address | key=value]...");
      return;
    }
    IPNetwork network;
    try {
      network = new IPNetwork(args[0]);
    } catch (HttpException e) {
      System.out.println("error " + e.getType().getType() + ": " + e.getMessage());
      return;
    }
    List<HeaderParameter> headers = new ArrayList<>();
    for (int i = 1; i < args.length; i++) {
      // The limit of 2 keeps any later '=' in the value: "a=b=c" gives key a and value b=c.
      String[] pair = args[i].split("=", 2);
      if (pair.length == 2) {
        headers.add(new Header(pair[0], pair[1]));
      } else {
        // InetAddress.getByName may resolve a host name, and an UnknownHostException ends main.
        System.out.println(args[i] + (network.contains(InetAddress.getByName(args[i])) ? " is in " : " is not in ") + args[0]);
      }
    }
    if (!headers.isEmpty()) {
      System.out.println("headers: " + Utils.toMultiMap(headers));
    }
  }

  /**
   * Minimal HeaderParameter that carries one fixed key and value pair.
   */
  private static final class Header implements HeaderParameter {
    private final String key;
    private final String value;

    private Header(String key, String value) {
      this.key = key;
      this.value = value;
    }

    @Override
    public String getKey() {
      return key;
    }

    @Override
    public String getValue() {
      return value;
    }
  }
}
