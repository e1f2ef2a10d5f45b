// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.starface.ch.processing.model.data;

/** The ring tone that a call leg is to ring with. */
public class CustomizedRingToneSettings {
    private String ringToneSipHeader;

    public String getRingToneSipHeader() {
        return ringToneSipHeader;
    }

    public void setRingToneSipHeader(String ringToneSipHeader) {
        this.ringToneSipHeader = ringToneSipHeader;
    }
}
