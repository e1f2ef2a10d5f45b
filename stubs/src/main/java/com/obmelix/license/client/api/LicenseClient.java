// Stand-in for the licence client of the module's maker. The real client asks the maker's licence
// server for a licence and reads its encrypted licence files; neither the server nor the key to
// read such a file can be had here. So this stand-in always refuses: the server never grants a
// licence, and no licence file can be read. It makes no key and lets nothing pass the check.
package com.obmelix.license.client.api;

import java.util.Map;

import com.obmelix.license.client.api.exception.BadFeelingException;
import com.obmelix.license.client.api.exception.FeatureNotCloudReadyException;
import com.obmelix.license.client.api.exception.FeatureNotLicensedException;
import com.obmelix.license.client.api.exception.LicenseExpiredException;
import com.obmelix.license.client.api.exception.LicenseFileCorruptedException;
import com.obmelix.license.client.api.exception.LicenseServerResponseException;
import com.obmelix.license.client.api.exception.MaxAllowedUsersException;
import com.obmelix.license.client.api.exception.ProductNotCloudReadyException;
import com.obmelix.license.client.api.exception.ProductNotLicensedException;
import com.obmelix.license.client.api.exception.ServerNotReachableException;
import com.obmelix.license.client.api.exception.VersionNotLicensedException;

public class LicenseClient {

    /** Asks the licence server for the encrypted licence file of a product: always refused here. */
    public byte[] requestLicense(String serverLicenseKey, String licensee, String productNo, String hardwareId)
            throws ProductNotLicensedException, ServerNotReachableException, LicenseServerResponseException {
        throw new ProductNotLicensedException("The licence server grants no licence for product " + productNo
                + " to hardware id " + hardwareId + ".");
    }

    /**
     * Reads an encrypted licence file and validates it against the actual values, giving the
     * licence's values. No licence file can be read here.
     */
    public Map<String, Object> validateLicense(byte[] encryptedLicense, Map<String, Object> actualValues)
            throws LicenseFileCorruptedException, LicenseExpiredException, VersionNotLicensedException,
            MaxAllowedUsersException, FeatureNotLicensedException, FeatureNotCloudReadyException,
            ProductNotCloudReadyException, ProductNotLicensedException, BadFeelingException {
        throw new LicenseFileCorruptedException("The licence file of product " + actualValues.get("productNo")
                + " cannot be read.");
    }
}
