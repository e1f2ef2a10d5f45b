// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface;

/** The release of the STARFACE that runs the module. */
public class StarfaceReleaseInfo {
    public static String getVersion() {
        return "8.1.0.0";
    }
}
