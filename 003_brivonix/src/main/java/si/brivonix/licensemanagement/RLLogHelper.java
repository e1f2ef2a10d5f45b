package si.brivonix.licensemanagement;

import si.brivonix.contacts.exporter.utility.LogHelper;

/**
 * The licence management's name for the shared LogHelper.
 */
public class RLLogHelper extends LogHelper {
}
