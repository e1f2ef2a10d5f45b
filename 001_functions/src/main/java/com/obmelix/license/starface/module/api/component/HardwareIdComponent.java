package com.obmelix.license.starface.module.api.component;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

/**
 * Identifies this STARFACE for its licence: a hash of its network interfaces' hardware addresses,
 * or of its host name where it has none.
 */
public class HardwareIdComponent {

    public String getHardwareId() {
        try {
            List<String> addresses = new ArrayList<>();
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (address != null && address.length > 0) {
                    addresses.add(HexFormat.of().formatHex(address));
                }
            }
            if (addresses.isEmpty()) {
                addresses.add(InetAddress.getLocalHost().getHostName());
            }
            // Sorted, so that the order in which the system lists its interfaces does not matter.
            Collections.sort(addresses);
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(String.join(",", addresses).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(hash, 0, 16);
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new IllegalStateException("Cannot determine the hardware id", e);
        }
    }
}
