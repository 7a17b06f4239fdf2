/*
 * Checks how IPNetwork parses CIDR strings and tests membership: each case builds a network from
 * an address/prefix string and asks contains() about concrete InetAddress values, including
 * addresses of the other IP family, which must not match. The last case checks that malformed
 * strings fail in the constructor with a specific HttpException subclass whose type is SECURITY.
 */
package com.garletia.composer.connectors.http.abstraction.layer.internal.security.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.garletia.composer.connectors.http.abstraction.layer.internal.error.HttpErrorType;
import com.garletia.composer.connectors.http.abstraction.layer.internal.error.exception.HttpException;

import java.net.InetAddress;

import org.junit.Test;

public class IPNetworkTest {

	@Test
	public void ipv4NetworkHoldsOnlyItsRange() throws Exception {
		IPNetwork network = new IPNetwork("192.168.1.0/24");
		assertTrue(network.contains(InetAddress.getByName("192.168.1.77")));
		assertFalse(network.contains(InetAddress.getByName("192.168.2.1")));
		assertFalse(network.contains(InetAddress.getByName("::ffff:1")));
	}

	@Test
	public void hostBitsOfTheNetworkAddressAreMaskedOff() throws Exception {
		IPNetwork network = new IPNetwork("192.168.1.5/24");
		assertTrue(network.contains(InetAddress.getByName("192.168.1.77")));
		assertFalse(network.contains(InetAddress.getByName("192.168.2.5")));
	}

	@Test
	public void ipv6NetworkHoldsOnlyItsRange() throws Exception {
		IPNetwork network = new IPNetwork("2001:db8::/64");
		assertTrue(network.contains(InetAddress.getByName("2001:db8::1")));
		assertFalse(network.contains(InetAddress.getByName("2001:db8:0:1::1")));
		assertFalse(network.contains(InetAddress.getByName("192.168.1.1")));
	}

	@Test
	public void maskOffAByteBoundaryKeepsTheRemainderBits() throws Exception {
		IPNetwork network = new IPNetwork("10.16.0.0/12");
		assertTrue(network.contains(InetAddress.getByName("10.31.255.255")));
		assertFalse(network.contains(InetAddress.getByName("10.32.0.0")));
	}

	@Test
	public void malformedNetworksRaiseSecurityErrors() {
		// A missing prefix length gives a NetworkFormatException, a non-numeric length gives a
		// CIDRParseException, and an address with two '::' runs gives a NetworkFormatException.
		assertSecurity(NetworkFormatException.class, "192.168.1.0");
		assertSecurity(CIDRParseException.class, "192.168.1.0/x");
		assertSecurity(NetworkFormatException.class, "[1::2::3]/64");
	}

	/**
	 * assertThrows fails unless the thrown exception is an instance of the expected class; the
	 * type check then requires SECURITY for it.
	 */
	private static void assertSecurity(Class<? extends HttpException> expected, String network) {
		HttpException error = assertThrows(expected, () -> new IPNetwork(network));
		assertEquals(HttpErrorType.SECURITY, error.getType());
	}
}
