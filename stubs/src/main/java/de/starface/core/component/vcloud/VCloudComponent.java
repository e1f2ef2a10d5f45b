// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.starface.core.component.vcloud;

/** Whether the STARFACE runs in the cloud: false until set. */
public class VCloudComponent {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
