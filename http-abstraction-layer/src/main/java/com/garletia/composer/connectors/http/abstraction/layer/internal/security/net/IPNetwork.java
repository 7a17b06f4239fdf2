package com.garletia.composer.connectors.http.abstraction.layer.internal.security.net;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Class to represent an IP Network (address range) based on CIDR Notation.
 * Example: A CIDR of 192.168.1.0/24 will represent the range of addresses from
 * 192.168.1.0 to 192.168.1.255. This class provides a simple way to check
 * whether a given {@link java.net.InetAddress} is contained within the defined
 * address range based on the CIDR mask provided.
 */
public class IPNetwork {

	/**
	 * 4 and 16 bytes, that is 32 and 128 mask bits.
	 */
	private final int IPV4_BYTE_SIZE = 4;
	private final int IPV6_BYTE_SIZE = 16;

	private InetAddress networkAddress;
	private InetAddress subnetMask;

	/**
	 * Constructor Convert an IPv4 or IPv6 Address and CIDR Mask to a self
	 * contained subnet mask.
	 *
	 * @param network
	 *            Values in the form of IP Network/CIDR Mask.
	 */
	public IPNetwork(String network)
			throws NetworkFormatException, CIDRParseException, AddressMaskingException {
		int cidr = 0;
		// Parse input into Address and Mask and verify format
		String[] parts = network.split("/");
		if (parts.length < 2) {
			throw new NetworkFormatException(
					String.format("IPNetwork definitions must be in the form of address/cidr, entry = %s", network));
		}
		try {
			// The CIDR is parsed before the address, so "a.b.c.d/x" reports a CIDR error whatever
			// the address holds.
			cidr = Integer.parseInt(parts[1]);
		} catch (Exception e) {
			throw new CIDRParseException(
					String.format("CIDR mask values must be integer values, entry = %s", network), e);
		}

		try {
			// A host name here instead of a literal makes getByName do a name lookup.
			networkAddress = InetAddress.getByName(parts[0]);
		} catch (Exception e) {
			throw new NetworkFormatException("IP Addresses must be in standard IPv4 or IPv6 formats", e);
		}

		// Build IPv4 or IPv6 Network
		if (networkAddress instanceof Inet4Address) {
			subnetMask = generateCidrMaskIPv4(cidr);
		} else if (networkAddress instanceof Inet6Address) {
			subnetMask = generateCidrMaskIPv6(cidr);
		} else {
			throw new AddressMaskingException(
					String.format("Network address is not an IPv4 or IPv6 Address, entry = %s", network));
		}

		// keep only the network part of the address, as contains() compares against it
		byte[] networkBytes = networkAddress.getAddress();
		byte[] maskBytes = subnetMask.getAddress();
		for (int i = 0; i < networkBytes.length; i++) {
			networkBytes[i] &= maskBytes[i];
		}
		try {
			networkAddress = InetAddress.getByAddress(networkBytes);
		} catch (UnknownHostException e) {
			throw new AddressMaskingException("Error calculating network address", e);
		}
	}

	/**
	 * Determines if a given address is contained within the stored network. This
	 * method relies on the AND operator to compare the address against the
	 * provided netmask.
	 *
	 * @param address
	 *            IP address to check
	 * @return true or false depending on if address is contained in provided
	 *         network
	 * @throws AddressMaskingException
	 *             if the provided address does not have the same octet or segment
	 *             counts as the netmask
	 */
	public boolean contains(InetAddress address) throws AddressMaskingException {
		byte[] addrBytes = address.getAddress();
		byte[] maskBytes = subnetMask.getAddress();

		// check that address and netmask are the same version
		if (!address.getClass().equals(networkAddress.getClass())) {
			return false;
		}

		if (addrBytes.length != maskBytes.length)
			throw new AddressMaskingException("Address and netmask sizes don't match!");

		// do a bitwise & to figure out what the network address would be
		// for the provided address and netmask
		for (int i = 0; i < addrBytes.length; i++) {
			addrBytes[i] &= maskBytes[i];
		}

		// if our masked network is the same as the mask one then we're in the
		// network range
		try {
			InetAddress res = InetAddress.getByAddress(addrBytes);
			// InetAddress equality compares the address bytes only.
			if (!res.equals(networkAddress))
				return false;
		} catch (UnknownHostException e) {
			throw new AddressMaskingException("Error calculating subnet for address", e);
		}

		return true;
	}

	/**
	 * Generates an IPv4 net mask from a number of bits (CIDR notation).
	 *
	 * @param cidr
	 *            The number of bits to generate the mask from (eg. 24)
	 * @return netmask in {@link java.net.InetAddress} format
	 * @throws AddressMaskingException
	 *             if call to InetAddress.getByAddress() returns an error
	 */
	private InetAddress generateCidrMaskIPv4(int cidr) throws AddressMaskingException {
		try {
			return InetAddress.getByAddress(generateCidrMaskGeneric(IPV4_BYTE_SIZE, cidr));
		} catch (UnknownHostException e) {
			throw new AddressMaskingException("Could not generate netmask from given CIDR mask", e);
		}
	}

	/**
	 * Generates an IPv6 net mask from a number of bits (CIDR notation).
	 *
	 * @param cidr
	 *            The number of bits to generate the mask from (eg. 24)
	 * @return netmask in {@link java.net.InetAddress} format
	 * @throws AddressMaskingException
	 *             if call to InetAddress.getByAddress() returns an error
	 */
	private InetAddress generateCidrMaskIPv6(int cidr) throws AddressMaskingException {
		try {
			return InetAddress.getByAddress(generateCidrMaskGeneric(IPV6_BYTE_SIZE, cidr));
		} catch (UnknownHostException e) {
			throw new AddressMaskingException("Could not generate netmask from given CIDR mask", e);
		}
	}

	/*
	 * Internal helper function to facilitate createing both IPv4 and IPv6 Subnet
	 * Masks
	 */
	private byte[] generateCidrMaskGeneric(int size, int cidr) {
		byte[] subnet = new byte[size];
		Arrays.fill(subnet, (byte) 0xff);

		// /24 zeroes the bytes from index 3 on, giving ff.ff.ff.00. /32 zeroes nothing and /0
		// zeroes every byte.
		if (cidr % 8 == 0) { /* clean byte boundry (/24, /8, etc...) */
			for (int i = (cidr / 8); i < size; i++)
				subnet[i] = 0;
		} else {
			byte val = (byte) 0xff;

			// Shifting 0xff left (8 - cidr % 8) times keeps the top cidr % 8 bits. For /12 that is
			// 4 shifts, giving 0xf0.
			for (int i = 0; i < (8 - (cidr % 8)); i++)
				val <<= 1;

			// Bytes before this index keep 0xff from the fill, so /12 gives ff.f0.00.00.
			subnet[(cidr / 8)] = val; // write remainder bits

			for (int i = (cidr / 8) + 1; i < size; i++)
				subnet[i] = 0;
		}

		return subnet;
	}
}
