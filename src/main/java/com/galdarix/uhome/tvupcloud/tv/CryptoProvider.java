package com.galdarix.uhome.tvupcloud.tv;

import java.security.Provider;

/**
 * Offers the platform's own seedable SHA1PRNG under its name, so that a seeded generator repeats
 * its output on releases before Android P.
 */
public class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("Crypto", 1.0, "SHA1PRNG key derivation");
        put("SecureRandom.SHA1PRNG", "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
        put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
    }
}
